/*
 * ExpressionEvaluator.eval returns the result as a number, or null when the text is no finite
 * expression. The first test checks precedence, parentheses, modulo, powers grouping from the
 * right, unary minus binding looser than a power, and subtraction grouping from the left.
 */
package fr.evvirel.narrativecraft.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ExpressionEvaluatorTest {

    @Test
    void evaluatesWithPrecedenceAndRightAssociativePowers() {
        // 0.1 has no exact binary form, so this sum is compared within a tolerance.
        assertEquals(45.1, ExpressionEvaluator.eval("0.1+45"), 1e-9);
        assertEquals(14.0, ExpressionEvaluator.eval(" 2 + 3 * 4 "));
        assertEquals(20.0, ExpressionEvaluator.eval("(2+3)*4"));
        assertEquals(1.0, ExpressionEvaluator.eval("10 % 3"));
        // 2^(3^2) = 2^9 = 512, whereas left grouping would give (2^3)^2 = 64.
        assertEquals(512.0, ExpressionEvaluator.eval("2^3^2"));
        // -(2^2) = -4: the power binds before the minus, which (-2)^2 = 4 would not.
        assertEquals(-4.0, ExpressionEvaluator.eval("-2^2"));
        // (8-4)-3 = 1, whereas right grouping would give 8-(4-3) = 7.
        assertEquals(1.0, ExpressionEvaluator.eval("8-4-3"));
    }

    @Test
    void rejectsWhatIsNoFiniteExpression() {
        assertNull(ExpressionEvaluator.eval(""));
        assertNull(ExpressionEvaluator.eval("2 3"));
        assertNull(ExpressionEvaluator.eval("(1+2"));
        assertNull(ExpressionEvaluator.eval("abc"));
        // Division by zero is rejected as null because its result is not finite.
        assertNull(ExpressionEvaluator.eval("1/0"));
    }
}

package fr.evvirel.narrativecraft.utils;

/**
 * Tiny recursive-descent evaluator for simple arithmetic expressions over doubles
 * (e.g. {@code 0.1+45}, {@code 90/2}).
 * Supports {@code + - * / %}, unary plus/minus, parentheses and powers ({@code ^}). Returns {@code null}
 * when the input is not a valid expression.
 */
public final class ExpressionEvaluator {

    private final String s;
    /**
     * Starting at -1 makes the first nextChar read index 0.
     */
    private int pos = -1;
    private int ch;

    private ExpressionEvaluator(String s) {
        this.s = s;
    }

    /** Evaluates {@code expr}, or {@code null} if it is empty or not a valid/finite expression. */
    public static Double eval(String expr) {
        if (expr == null || expr.isBlank()) return null;
        try {
            ExpressionEvaluator p = new ExpressionEvaluator(expr);
            p.nextChar();
            double value = p.parseExpression();
            // Parsing stopped early: "2 3" halts at '3' and gives null, while a trailing space, as
            // in "2 ", is consumed and accepted.
            if (p.pos < p.s.length()) return null; // trailing garbage
            if (Double.isNaN(value) || Double.isInfinite(value)) return null;
            return value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void nextChar() {
        // -1 marks end of input and matches no operator.
        ch = (++pos < s.length()) ? s.charAt(pos) : -1;
    }

    private boolean eat(int charToEat) {
        while (ch == ' ') nextChar();
        if (ch == charToEat) {
            nextChar();
            return true;
        }
        return false;
    }

    private double parseExpression() {
        double x = parseTerm();
        for (; ; ) {
            if (eat('+')) x += parseTerm();
            else if (eat('-')) x -= parseTerm();
            else return x;
        }
    }

    private double parseTerm() {
        double x = parseFactor();
        for (; ; ) {
            if (eat('*')) x *= parseFactor();
            else if (eat('/')) x /= parseFactor();
            else if (eat('%')) x %= parseFactor();
            else return x;
        }
    }

    private double parseFactor() {
        // Unary plus / minus.
        if (eat('+')) return parseFactor();
        if (eat('-')) return -parseFactor();

        double x;
        // startPos may include spaces skipped by eat. Double.parseDouble trims them.
        int startPos = this.pos;
        if (eat('(')) {
            x = parseExpression();
            if (!eat(')')) throw new RuntimeException("expected ')'");
        } else if ((ch >= '0' && ch <= '9') || ch == '.') {
            while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
            x = Double.parseDouble(s.substring(startPos, this.pos));
        } else {
            throw new RuntimeException("unexpected token");
        }

        // Unary minus binds looser than ^: "-2^2" is -4, and "2^3^2" is 2^9 = 512.
        if (eat('^')) x = Math.pow(x, parseFactor()); // right-associative exponent
        return x;
    }
}

package fr.evvirel.narrativecraft.client.editors.widgets;

import fr.evvirel.narrativecraft.dialog.DialogData;

import java.util.function.Consumer;

/**
 * The preview a style panel feeds: it holds the sample text and is told each time the style
 * changes, so its owner can draw the dialog box as it now looks.
 */
public class DialogPreviewPanel {

    private final Consumer<DialogData> onChange;
    private final String text;

    public DialogPreviewPanel(Consumer<DialogData> onChange, String text) {
        this.onChange = onChange;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void update(DialogData data) {
        onChange.accept(data);
    }
}

package org.lwjgl.util.tinyfd;

import org.lwjgl.PointerBuffer;

/* Stand-in for LWJGL's TinyFileDialogs, the desktop's native file dialogs, which the stand-in host has no desktop to show: the members the mod calls, in their plainest working form. */
/** The open-file dialog answers with the path that the host was given for the next dialog ({@code file <path>}), once. */
public final class TinyFileDialogs {
    private static String nextPath;

    private TinyFileDialogs() {
    }

    /** The path that the next open-file dialog answers; null cancels it. */
    public static void answerNext(String path) {
        nextPath = path;
    }

    /** tinyfd_openFileDialog: the path given for it, or null (cancelled) when none was. */
    public static String tinyfd_openFileDialog(CharSequence title, CharSequence defaultPathAndFile, PointerBuffer filterPatterns,
                                               CharSequence filterDescription, boolean allowMultipleSelects) {
        String path = nextPath;
        nextPath = null;
        return path;
    }
}

// Stand-in for the game's chat text: translatable text rendered through the loaded English language file.
package net.minecraft;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

public final class class_2561 {
    private final String key;
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    /** The English text; an unknown key shows as itself, as in the game. */
    public String getString() {
        String template = Language.get(key);
        Object[] rendered = Arrays.stream(args).map(arg -> arg instanceof class_2561 text ? text.getString() : String.valueOf(arg)).toArray();
        try {
            return String.format(Locale.ROOT, template, rendered);
        } catch (IllegalFormatException exception) {
            return template;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft's TagParser: reads the SNBT text that Tag.toString writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** The compound written in text; throws IllegalArgumentException on malformed text. */
    public static CompoundTag parseTag(String text) {
        // Errors here are IllegalArgumentException, while Minecraft's parseTag throws the checked
        // CommandSyntaxException.
        TagParser parser = new TagParser(text);
        Tag tag = parser.readValue();
        parser.skipWhitespace();
        if (!(tag instanceof CompoundTag compound) || parser.pos != text.length()) {
            throw parser.error("Expected a compound and nothing after it");
        }
        return compound;
    }

    private Tag readValue() {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Expected value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readList();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        return type(readUnquoted());
    }

    /**
     * The f and s suffixes are not recognised here, so such words become string tags, while
     * Minecraft reads them as float and short numbers.
     */
    private Tag type(String word) {
        try {
            if (DOUBLE_NO_SUFFIX.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
            if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word.substring(0, word.length() - 1)));
            }
            if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            }
            if (LONG.matcher(word).matches()) {
                return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            }
            if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            }
        } catch (NumberFormatException ignored) {
            // Out of range: read as text, as the game does.
        }
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(word.equalsIgnoreCase("true"));
        }
        return StringTag.valueOf(word);
    }

    private CompoundTag readCompound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        do {
            skipWhitespace();
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
            skipWhitespace();
            expect(':');
            tag.put(key, readValue());
            skipWhitespace();
        } while (tryRead(','));
        expect('}');
        return tag;
    }

    private Tag readList() {
        expect('[');
        skipWhitespace();
        // Only int arrays; the [B; and [L; byte and long arrays that Minecraft reads fail here.
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> values = new ArrayList<>();
            skipWhitespace();
            if (peek() != ']') {
                do {
                    if (!(readValue() instanceof IntTag i)) {
                        throw error("Expected int in int array");
                    }
                    values.add(i.getAsInt());
                    skipWhitespace();
                } while (tryRead(','));
            }
            expect(']');
            return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (peek() != ']') {
            do {
                list.add(readValue());
                skipWhitespace();
            } while (tryRead(','));
        }
        expect(']');
        return list;
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // Any escaped character is kept here, while Minecraft's reader accepts only an escaped
            // backslash or quote.
            if (c == '\\' && pos < text.length()) {
                sb.append(text.charAt(pos++));
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        // Any Unicode letter or digit passes here, while Minecraft allows only ASCII letters,
        // digits and _-.+ unquoted.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw error("Expected value");
        }
        return text.substring(start, pos);
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private boolean tryRead(char c) {
        skipWhitespace();
        if (peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        skipWhitespace();
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}

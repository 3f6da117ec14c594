// Stand-in for Minecraft's TagParser: reads SNBT text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.*;

public class TagParser {
    static final Pattern BARE = Pattern.compile("[\\w.+-]+"), NUM = Pattern.compile("(?i)([-+]?(\\d+\\.?\\d*|\\.\\d+)(e[-+]?\\d+)?)([bslfd]?)");
    final String s;
    int i;
    TagParser(String s) { this.s = s; }
    // errors inside (even running off the end) are unchecked, turned into CommandSyntaxException here
    public static CompoundTag parseTag(String s) throws CommandSyntaxException {
        TagParser p = new TagParser(s);
        try {
            CompoundTag t = (CompoundTag) p.value();
            if (p.peek() == -1) return t;
            throw bad("Trailing data");
        } catch (RuntimeException e) {
            throw new CommandSyntaxException("Bad SNBT at " + p.i + ": " + e.getMessage());
        }
    }
    static RuntimeException bad(String m) { return new IllegalArgumentException(m); }
    int peek() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i < s.length() ? s.charAt(i) : -1;
    }
    boolean more(char end) {
        int c = peek();
        if (c != ',' && c != end) throw bad("Expected , or " + end);
        i++;
        return c == ',';
    }
    String str() {
        int q = peek();
        if (q == '"' || q == '\'') {
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(++i)) != q; ) b.append(c == '\\' ? s.charAt(++i) : c);
            i++;
            return b.toString();
        }
        Matcher m = BARE.matcher(s).region(i, s.length());
        if (!m.lookingAt()) throw bad("Expected value");
        i = m.end();
        return m.group();
    }
    Tag value() {
        int c = peek();
        if (c == '{') {
            CompoundTag t = new CompoundTag();
            i++;
            if (peek() == '}') i++;
            else do {
                String k = str();
                if (peek() != ':') throw bad("Expected :");
                i++;
                t.put(k, value());
            } while (more('}'));
            return t;
        }
        if (c == '[') {
            char k = s.charAt(i + 2) == ';' ? s.charAt(i + 1) : 0;
            if (k != 0 && k != 'I' && k != 'L') throw bad("Bad array type");
            i += k == 0 ? 1 : 3;
            ListTag l = new ListTag();
            if (peek() == ']') i++;
            else do l.add(value()); while (more(']'));
            if (k == 0) return l;
            // Any numeric tag up to the array's type passes here, so [L;1,2] reads, while the
            // game's parser wants each element to be exactly that type, as in [L;1L,2L].
            if (l.stream().anyMatch(e -> e.getId() > (k == 'I' ? Tag.TAG_INT : Tag.TAG_LONG))) throw bad("Bad array element");
            return k == 'L' ? new LongArrayTag(l.stream().mapToLong(e -> ((NumericTag) e).value().longValue()).toArray())
                    : new IntArrayTag(l.stream().mapToInt(e -> ((NumericTag) e).value().intValue()).toArray());
        }
        String v = str();
        Matcher m = NUM.matcher(v);
        if (c == '"' || c == '\'') return new StringTag(v);
        if (v.equals("true") || v.equals("false")) return new NumericTag((byte) (v.equals("true") ? 1 : 0));
        if (m.matches()) try {
            String n = m.group(1);
            return new NumericTag(switch (m.group(4).toLowerCase()) {
                case "b" -> Byte.parseByte(n);
                case "s" -> Short.parseShort(n);
                case "l" -> Long.parseLong(n);
                case "f" -> Float.parseFloat(n);
                case "d" -> Double.parseDouble(n);
                default -> n.matches(".*[.eE].*") ? (Number) Double.parseDouble(n) : (Number) Integer.parseInt(n);
            });
        } catch (NumberFormatException e) {
            // out of range: stays a string
        }
        return new StringTag(v);
    }
}

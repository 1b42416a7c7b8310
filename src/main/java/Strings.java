public final class Strings {
    /**
     * Returns at most maxParts parts, the last one keeping the rest; start moves past each
     * match. split("a,b,c", ",", 2) gives a and b,c.
     */
    public static String[] split(String text, String delimiter, int maxParts) {
        int length = text.length();
        int start = 0;
        int index = 0;
        String[] result = new String[maxParts];
        while (start < length) {
            int pos;
            if ((pos = text.indexOf(delimiter, start)) < start || index >= maxParts - 1) {
                result[index++] = text.substring(start);
                break;
            }
            result[index++] = text.substring(start, pos);
            start = pos + delimiter.length();
        }
        if (index < maxParts) {
            String[] actual = new String[index];
            System.arraycopy(result, 0, actual, 0, index);
            return actual;
        }
        return result;
    }
}

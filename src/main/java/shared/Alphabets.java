package shared;

import java.util.HashMap;

/**
 * The 20 amino-acid one-letter codes and the indices of their ordered pairs, first letter major.
 */
public class Alphabets {
    private static final String LETTERS = "ACDEFGHIKLMNPQRSTVWY";
    private static final char[] ALPHABET = LETTERS.toCharArray();
    private static final HashMap<String, Integer> PAIR_INDEX = new HashMap<String, Integer>();

    static {
        for (char a : ALPHABET)
            for (char b : ALPHABET)
                PAIR_INDEX.put("" + a + b, index(a, b));
    }

    public static char[] getAlphabet() {
        return ALPHABET;
    }

    public static int index(char letter) {
        return LETTERS.indexOf(letter);
    }

    public static int pairIndex(int i, int j) {
        return i * ALPHABET.length + j;
    }

    public static int index(char a, char b) {
        return pairIndex(index(a), index(b));
    }

    /** The 400 ordered letter pairs with their pair indices. */
    public static HashMap<String, Integer> getPairIndex() {
        return PAIR_INDEX;
    }
}

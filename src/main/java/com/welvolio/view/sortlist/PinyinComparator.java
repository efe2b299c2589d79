package com.welvolio.view.sortlist;

import java.util.Comparator;

/**
 * Orders members by their sort letter A to Z with "#" (no letter) last, then by the name's pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        return compareEntries(o1.getSortLetters(), o1.getName(), o2.getSortLetters(), o2.getName());
    }

    /** The rule above for any entry with a sort letter and a name. */
    static int compareEntries(String letters1, String name1, String letters2, String name2) {
        // A missing sort letter counts as "#", so it goes last.
        String l1 = letters1 == null ? "#" : letters1;
        String l2 = letters2 == null ? "#" : letters2;
        boolean other1 = "#".equals(l1);
        boolean other2 = "#".equals(l2);
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // Case-sensitive String order: "a" sorts after "Z".
        int c = l1.compareTo(l2);
        if (c != 0) {
            return c;
        }
        CharacterParser parser = CharacterParser.getInstance();
        // With the same letter the pinyin decides. Names whose pinyin matches compare as 0.
        return parser.getSelling(name1).compareTo(parser.getSelling(name2));
    }
}

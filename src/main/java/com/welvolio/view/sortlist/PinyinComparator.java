package com.welvolio.view.sortlist;

import java.util.Comparator;

/**
 * Orders members by their sort letter A to Z with "#" (no letter) last, then by the name's pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {
    private final CharacterParser parser = CharacterParser.getInstance();

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        boolean other1 = "#".equals(l1);
        boolean other2 = "#".equals(l2);
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int c = l1.compareTo(l2);
        if (c != 0) {
            return c;
        }
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }
}

package com.welvolio.view.sortlist;

import com.welvolio.domain.Contract;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter A to Z with "#" (no letter) last, then by the name's pinyin.
 */
public class ContractPinyinComparator implements Comparator<Contract> {
    private final CharacterParser parser = CharacterParser.getInstance();

    @Override
    public int compare(Contract o1, Contract o2) {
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
        return parser.getSelling(o1.getContactName()).compareTo(parser.getSelling(o2.getContactName()));
    }
}

package com.welvolio.view.sortlist;

import com.welvolio.domain.Contract;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter A to Z with "#" (no letter) last, then by the name's pinyin.
 */
public class ContractPinyinComparator implements Comparator<Contract> {
    @Override
    public int compare(Contract o1, Contract o2) {
        // Same rule as PinyinComparator, so contacts and members sort alike.
        return PinyinComparator.compareEntries(o1.getSortLetters(), o1.getContactName(),
                o2.getSortLetters(), o2.getContactName());
    }
}

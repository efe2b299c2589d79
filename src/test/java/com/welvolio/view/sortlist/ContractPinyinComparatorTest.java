/*
 * Sorts Contract entries with ContractPinyinComparator and expects the letter groups in
 * alphabetical order, names sharing a letter ordered by pinyin, and both "#" entries after every
 * letter group.
 */
package com.welvolio.view.sortlist;

import com.welvolio.domain.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContractPinyinComparatorTest {

    private static Contract contact(String name, String letter) {
        Contract c = new Contract();
        c.setContactName(name);
        c.setSortLetters(letter);
        return c;
    }

    @Test
    public void sortsByLetterThenPinyinWithOthersLast() {
        // CharacterParser spells 张三 as lowercase "zhangsan", with no separator.
        assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
        List<Contract> list = new ArrayList<Contract>();
        list.add(contact("123", "#"));
        list.add(contact("张三", "Z"));
        list.add(contact("王五", "W"));
        // 赵六 shares the letter Z with 张三, so their order comes from pinyin: zhangsan before
        // zhaoliu.
        list.add(contact("赵六", "Z"));
        list.add(contact("@@", "#"));
        Collections.sort(list, new ContractPinyinComparator());
        StringBuilder order = new StringBuilder();
        for (Contract c : list) {
            order.append(c.getContactName()).append(' ');
        }
        assertEquals("王五 张三 赵六 123 @@ ", order.toString());
    }
}

/*
 * Orders contacts by their sortLetters string and places "#" after every letter.
 */
package com.rentelin.help;

import com.rentelin.domain.ContactInfo;

import java.util.Comparator;

/**
 * 按首字母排序联系人，"#"排在最后
 */
public class PinyinComparator implements Comparator<ContactInfo> {

    @Override
    public int compare(ContactInfo o1, ContactInfo o2) {
        // Both sortLetters must be non-null. Example: "#" against "B" gives 1, so "#" sorts later;
        // "A" against "B" falls through to compareTo and gives a negative result.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if ("#".equals(o1.getSortLetters())) {
            return 1;
        } else if ("#".equals(o2.getSortLetters())) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}

/*
 * Orders SortModel items by their sortLetters string and puts items whose value is # after all
 * others.
 */
package com.jalbetia.ulife.util;

import com.jalbetia.ulife.bean.SortModel;

import java.util.Comparator;

/**
 * 按拼音（sortLetters）排序，非字母开头的“#”排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean last1 = "#".equals(o1.getSortLetters());
        boolean last2 = "#".equals(o2.getSortLetters());
        if (last1 || last2) {
            // If only one side is #, Boolean.compare puts it last (false sorts before true); two #
            // items compare equal.
            return Boolean.compare(last1, last2);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}

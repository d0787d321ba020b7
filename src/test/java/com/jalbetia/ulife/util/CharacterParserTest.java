package com.jalbetia.ulife.util;

import static org.junit.Assert.assertEquals;

import com.jalbetia.ulife.bean.SortModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CharacterParserTest {

    @Test
    public void sellingIsFullLowercasePinyin() {
        assertEquals("zhangsanfeng", CharacterParser.getInstance().getSelling("张三丰"));
    }

    @Test
    public void citiesSortAlphabeticallyWithHashLast() {
        List<SortModel> list = new ArrayList<SortModel>();
        for (String name : new String[]{"上海", "1号区", "杭州", "北京"}) {
            SortModel m = new SortModel();
            m.setName(name);
            String pinyin = CharacterParser.getInstance().getSelling(name).toUpperCase();
            m.setSortLetters(pinyin.matches("[A-Z].*") ? pinyin : "#");
            list.add(m);
        }
        Collections.sort(list, new PinyinComparator());
        List<String> names = new ArrayList<String>();
        for (SortModel m : list) {
            names.add(m.getName());
        }
        assertEquals(List.of("北京", "杭州", "上海", "1号区"), names);
    }
}

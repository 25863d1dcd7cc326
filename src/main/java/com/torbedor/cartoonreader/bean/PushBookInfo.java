package com.torbedor.cartoonreader.bean;

import java.util.List;

/**
 * One recommended book of the push-book lists; total_record and current_page are stamped by the
 * client from the page info.
 */
public class PushBookInfo {
    public int id;
    public String name;
    public String pic;
    public String complete_state;
    public int popularity;
    public List<String> tags;
    public int total_record;
    public int current_page;
}

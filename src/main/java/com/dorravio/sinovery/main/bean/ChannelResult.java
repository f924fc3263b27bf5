/*
 * One page of channels: the paging counters plus that page's ChannelModel list.
 */
package com.dorravio.sinovery.main.bean;

import java.util.List;

public class ChannelResult {
    public int draw;
    public int pageIndex;
    public int pageSize;
    public int recordsFiltered;
    public int recordsTotal;
    public int totalPage;

    public List<ChannelModel> results;
}

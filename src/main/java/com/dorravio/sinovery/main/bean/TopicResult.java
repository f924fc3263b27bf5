/*
 * One page of topics; ChannelDetailsActivity reads pageIndex and totalPage to decide whether more
 * pages remain.
 */
package com.dorravio.sinovery.main.bean;

import java.util.List;

public class TopicResult {

    public int draw;
    public int pageIndex;
    public int pageSize;
    public int recordsFiltered;
    public int recordsTotal;
    public int totalPage;

    public List<TopicModel> results;
}

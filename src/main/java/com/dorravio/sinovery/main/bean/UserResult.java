/*
 * One page of users: paging counters plus that page's UserModel list.
 */
package com.dorravio.sinovery.main.bean;

import java.util.List;

public class UserResult {

    public int draw;
    public int pageIndex;
    public int pageSize;
    public int recordsFiltered;
    public int recordsTotal;
    public int totalPage;
    public List<UserModel> results;
}

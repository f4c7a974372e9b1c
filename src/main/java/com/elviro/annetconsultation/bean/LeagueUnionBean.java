/*
 * A named union with its members, each a LeagueMemberBean.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class LeagueUnionBean {
    private List<LeagueMemberBean> members;
    private String unionName;
}

/*
 * One recent-session row. The all-args constructor takes the fields in declared order, so
 * reordering the fields silently changes which argument fills which field.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecentItem {
    private String sessionId;
    private String headIconUrl;
    private String name;
    private String message;
    private long time;
    private int messageType;
    private int sessionType;
}

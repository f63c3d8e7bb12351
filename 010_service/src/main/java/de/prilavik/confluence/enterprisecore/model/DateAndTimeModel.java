package de.prilavik.confluence.enterprisecore.model;

import lombok.Data;

/**
 * A date and a time of day, as the front end sends them.
 */
@Data
public class DateAndTimeModel {

    private String date;
    private String time;
}

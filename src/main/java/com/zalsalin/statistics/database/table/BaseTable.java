/*
 * Empty common supertype that ActivitiesTable extends.
 */
package com.zalsalin.statistics.database.table;

public class BaseTable {
}

package com.teldatix.guardiancloud.watch;

/**
 * A watch reminder. Only named as the element type of HealthDayService's reminder list, which
 * nothing fills; the stored reminders are bean.DataTodo rows.
 */
public class Todo {
}

/*
 * Lists the kinds of repetition a task schedule can use.
 */
package com.selvavo.data.model

enum class Recurrence { DAILY, WEEKLY, MONTHLY, CUSTOM, INTERVAL }

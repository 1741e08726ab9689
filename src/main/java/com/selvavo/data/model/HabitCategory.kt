package com.selvavo.data.model

/** Stored by constant name (see TaskDao_Impl); label and emoji are what the cards show. */
enum class HabitCategory(val label: String, val emoji: String) {
    HEALTH("Health", "💪"),
    MIND("Mind", "🧠"),
    DISCIPLINE("Discipline", "🎯"),
    CUSTOM("Custom", "✨"),
}

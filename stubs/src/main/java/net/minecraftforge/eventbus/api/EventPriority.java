// Stand-in for Forge's EventPriority
package net.minecraftforge.eventbus.api;

/** Listeners run in declaration order: HIGHEST first, LOWEST last. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }

package com.zentevo.services.recipedb;

/**
 * The watchdog an actor holds while its request runs (a type only: nothing arms it yet).
 */
public class Watchdog {
}

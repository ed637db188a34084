/*
 * Entry activity that inherits all behavior from Andr6Activity unchanged.
 */
package com.jalrorel.game.tinybangstory;

public class Main extends Andr6Activity
{
}

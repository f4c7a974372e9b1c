package com.elviro.annetconsultation.view;

/**
 * The help screen's name for {@link DividerItemDecoration}.
 */
public class ItemDividerDecoration extends DividerItemDecoration {
}

package com.elviro.annetconsultation.view;

/**
 * The list screens' name for {@link DividerItemDecoration}.
 */
public class ListDividerDecoration extends DividerItemDecoration {
}

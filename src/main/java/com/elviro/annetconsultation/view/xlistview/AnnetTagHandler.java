package com.elviro.annetconsultation.view.xlistview;

/**
 * The chat list's name for {@link AnnetHtmlFont}.
 */
public class AnnetTagHandler extends AnnetHtmlFont {
}

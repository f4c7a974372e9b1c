/*
 * Three string callbacks that do nothing unless a subclass overrides them.
 */
package text;

public class TextCallbacks {
    public void onFirst(String content){

    }

    public void onSecond(String content){

    }

    public void onThird(String content){

    }

}

// Stand-in for LitePal (org.litepal.crud; served by no registry): the base class of the app's stored beans.
package org.litepal.crud;

public class LitePalSupport {
}

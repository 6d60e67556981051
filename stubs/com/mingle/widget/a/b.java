// Stand-in for the reveal library's animator listener: a(animator) is called when the reveal ends.
package com.mingle.widget.a;

public class b {
    public void a(a animator) {
    }
}

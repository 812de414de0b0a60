// Stand-in for a support library class that only app.text.StringUtils names: a holder whose r()
// gives the text it holds.
package a.b.h.g;

public abstract class j1 {
    public abstract CharSequence r();
}

// Stand-in for a support library class that only app.text.StringUtils names, under a made-up name
// that no use shows the real name of: a holder whose r() gives the text it holds.
package a.b.h.g;

public abstract class j1 {
    public abstract CharSequence r();
}

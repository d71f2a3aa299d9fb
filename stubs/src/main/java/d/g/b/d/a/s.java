// Stand-in for Google Mobile Ads' VideoController: b = setVideoLifecycleCallbacks; a_2 = VideoLifecycleCallbacks (a = onVideoEnd).
package d.g.b.d.a;

public final class s {
    public void b(a_2 callbacks) {}

    public abstract static class a_2 {
        public void a() {}
    }
}

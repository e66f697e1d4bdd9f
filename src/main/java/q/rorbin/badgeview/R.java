package q.rorbin.badgeview;

/**
 * packageName q.rorbin.badgeview
 */
public final class R {
    public static final class string {
        private string() {}
        public static final int app_name = 2131886168;
    }
    private R() {}
}

package nl.elberen.reisgids;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bggeel=0x7f020000;
        public static final int bggeelgpsaan=0x7f020001;
        public static final int bggeelgpsoff=0x7f020002;
        public static final int bgnav=0x7f020003;
        public static final int blauw=0x7f020004;
        public static final int gpsmodus=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int kaartmodus=0x7f020007;
        public static final int ververs=0x7f020008;
        public static final int vraagteken=0x7f020009;
        public static final int zoomin=0x7f02000a;
        public static final int zoomuit=0x7f02000b;
    }
    public static final class id {
        public static final int btnGps=0x7f050001;
        public static final int btnHelp=0x7f050002;
        public static final int btnInzoom=0x7f050008;
        public static final int btnModus=0x7f050006;
        public static final int btnUitzoom=0x7f050007;
        public static final int btnVervers=0x7f050009;
        public static final int layKnoppen=0x7f050005;
        public static final int tvTitel=0x7f050000;
        public static final int txtMarquee=0x7f050004;
        public static final int wvMap=0x7f050003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}

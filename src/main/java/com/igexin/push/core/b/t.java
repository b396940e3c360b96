package com.igexin.push.core.b;

class t extends com.igexin.push.b.d {

    final g b;
    final String a;

    t(g outer, String value) {
        this.b = outer;
        this.a = value;
    }

    @Override
    public void a() {
        // Differs from p, q and r only in the integer argument, here 22.
        g.access$7000(g.a(), this.c_3, 22, g.access$7500(this.b, this.a));
    }
}

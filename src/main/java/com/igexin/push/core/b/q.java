package com.igexin.push.core.b;

class q extends com.igexin.push.b.d {

    final g b;
    final String a;

    q(g outer, String value) {
        this.b = outer;
        this.a = value;
    }

    @Override
    public void a() {
        // Differs from p, r and t only in the integer argument, here 30.
        g.access$7000(g.a(), this.c_3, 30, g.access$7500(this.b, this.a));
    }
}

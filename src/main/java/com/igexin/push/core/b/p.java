package com.igexin.push.core.b;

class p extends com.igexin.push.b.d {

    final g b;
    final String a;

    p(g outer, String value) {
        this.b = outer;
        this.a = value;
    }

    @Override
    public void a() {
        // Differs from q, r and t only in the integer argument, here 31.
        g.access$7000(g.a(), this.c_3, 31, g.access$7500(this.b, this.a));
    }
}

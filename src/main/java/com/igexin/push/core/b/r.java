package com.igexin.push.core.b;

class r extends com.igexin.push.b.d {

    final g b;
    final String a;

    r(g outer, String value) {
        this.b = outer;
        this.a = value;
    }

    @Override
    public void a() {
        g.access$7000(g.a(), this.c_3, 23, g.access$7500(this.b, this.a));
    }
}

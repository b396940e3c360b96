package com.igexin.push.core.b;

class x extends com.igexin.push.b.d {

    final g a;

    x(g outer) {
        this.a = outer;
    }

    @Override
    public void a() {
        g instance = g.a();
        // Value 2 goes through access$6900 as is; entries 1 and 20 pass through access$7500 first.
        g.access$6900(instance, this.c_3, 2, com.igexin.push.core.g.y);
        g.access$7000(instance, this.c_3, 1, g.access$7500(this.a, String.valueOf(com.igexin.push.core.g.q_2)));
        g.access$7000(instance, this.c_3, 20, g.access$7500(this.a, com.igexin.push.core.g.r));
        // f() runs only after all three calls above.
        this.a.f();
    }
}

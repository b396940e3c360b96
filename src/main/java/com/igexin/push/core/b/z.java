package com.igexin.push.core.b;

import com.igexin.push.util.EncryptUtils;

class z extends com.igexin.push.b.d {

    final g a;

    z(g outer) {
        this.a = outer;
    }

    @Override
    public void a() {
        // Entry 1 goes through EncryptUtils here, not access$7500; getBytes uses the platform
        // default charset.
        g.access$7000(g.a(), this.c_3, 1, EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.g.q_2).getBytes()));
        g.access$7000(g.a(), this.c_3, 20, g.access$7500(this.a, com.igexin.push.core.g.r));
        com.igexin.push.util.e.a();
    }
}

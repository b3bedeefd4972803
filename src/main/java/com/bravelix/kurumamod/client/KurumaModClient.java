package com.bravelix.kurumamod.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * クライアントでだけ作られる入口。画面のクラスは専用サーバーに無いので、ここから登録する。
 */
@Mod(value = "kurumamod", dist = Dist.CLIENT)
public final class KurumaModClient {
    /**
     * Constructed only on the client, so the screen factory never reaches a dedicated server.
     */
    public KurumaModClient(ModContainer container) {
        // A lambda, so the screen class is only loaded when the mod list opens it.
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new HeadlightScreen());
    }
}

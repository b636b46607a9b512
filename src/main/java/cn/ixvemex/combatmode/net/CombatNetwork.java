/*
 * Defines the mod's single network channel and every message that travels on it. Each message is a
 * small immutable class with a public constructor for senders, a private buffer constructor used
 * as the decoder, and a static handle method. init registers them in a fixed order, each with an
 * encoder that writes fields in exactly the order its decoder reads them. Client-to-server
 * handlers look up the sending player and pass the data to CombatGameEvents or ElementalManager.
 * Server-to-client handlers forward the fields to ClientReceiver.
 */
package cn.ixvemex.combatmode.net;

import cn.ixvemex.combatmode.CombatGameEvents;
import cn.ixvemex.combatmode.CombatModeMod;
import cn.ixvemex.combatmode.ElementalManager;
import cn.ixvemex.combatmode.client.ClientReceiver;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CombatNetwork {
    /**
     * Both sides accept each other only when this version string matches exactly, so builds with
     * different values will not talk on this channel.
     */
    private static final String VERSION = "7";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(CombatModeMod.MOD_ID, "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals
    );

    /**
     * Defense action codes carried in DefenseActionC2S.type and passed unchanged to
     * CombatGameEvents.openDefenseWindow.
     */
    public static final byte ACTION_DODGE = 0;
    public static final byte ACTION_PARRY = 1;
    public static final byte ACTION_BLOCK_END = 2;
    public static final byte ACTION_GUARD_BREAK = 3;

    private CombatNetwork() {
    }

    public static void init() {
        // Message ids follow registration order from 0, so client and server must register the
        // same messages in the same order. Inserting or moving one shifts every later id.
        int id = 0;
        // consumerMainThread runs each handler on the game's main thread rather than the network
        // thread, so handlers can touch player and world state.
        CHANNEL.messageBuilder(CombatStateC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> buffer.writeBoolean(message.active))
                .decoder(CombatStateC2S::new)
                .consumerMainThread(CombatStateC2S::handle)
                .add();
        CHANNEL.messageBuilder(DefenseActionC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> buffer.writeByte(message.type))
                .decoder(DefenseActionC2S::new)
                .consumerMainThread(DefenseActionC2S::handle)
                .add();
        // One byte then three booleans, read back in this same order by the buffer constructor.
        CHANNEL.messageBuilder(DefenseSuccessS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.writeByte(message.type);
                    buffer.writeBoolean(message.rewarded);
                    buffer.writeBoolean(message.perfect);
                    buffer.writeBoolean(message.projectile);
                })
                .decoder(DefenseSuccessS2C::new)
                .consumerMainThread(DefenseSuccessS2C::handle)
                .add();
        CHANNEL.messageBuilder(RankSyncS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // The int fields here and below use the encoding that m_130242_ reads back.
                    // Mixing that up with writeInt would misalign every field that follows.
                    buffer.m_130130_(message.combo);
                    buffer.writeFloat(message.score);
                    // A byte carries the signed rank index, including negative values.
                    buffer.writeByte(message.rankIndex);
                })
                .decoder(RankSyncS2C::new)
                .consumerMainThread(RankSyncS2C::handle)
                .add();
        CHANNEL.messageBuilder(BulletTimeStartS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // Written in this order: two ints, three doubles, one float; the decoder must
                    // match it field for field.
                    buffer.m_130130_(message.ticks);
                    buffer.m_130130_(message.readyInTicks);
                    buffer.writeDouble(message.x);
                    buffer.writeDouble(message.y);
                    buffer.writeDouble(message.z);
                    buffer.writeFloat(message.radius);
                })
                .decoder(BulletTimeStartS2C::new)
                .consumerMainThread(BulletTimeStartS2C::handle)
                .add();
        CHANNEL.messageBuilder(BulletTimeHitS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // The entity id goes first, then this hit's amount and the running total.
                    buffer.m_130130_(message.victimId);
                    buffer.writeFloat(message.amount);
                    buffer.writeFloat(message.total);
                })
                .decoder(BulletTimeHitS2C::new)
                .consumerMainThread(BulletTimeHitS2C::handle)
                .add();
        CHANNEL.messageBuilder(BulletTimeEndS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> buffer.m_130130_(message.targets))
                .decoder(BulletTimeEndS2C::new)
                .consumerMainThread(BulletTimeEndS2C::handle)
                .add();
        // No payload: the encoder writes nothing and the decoder reads nothing, so the message's
        // arrival is the whole signal.
        CHANNEL.messageBuilder(OpenManualS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                })
                .decoder(OpenManualS2C::new)
                .consumerMainThread(OpenManualS2C::handle)
                .add();
        CHANNEL.messageBuilder(HurtCloseScreenS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                })
                .decoder(HurtCloseScreenS2C::new)
                .consumerMainThread(HurtCloseScreenS2C::handle)
                .add();
        // Empty request, so the server decides what to open from the sender alone.
        CHANNEL.messageBuilder(ElementOpenRackC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {
                })
                .decoder(ElementOpenRackC2S::new)
                .consumerMainThread(ElementOpenRackC2S::handle)
                .add();
        // A single byte holds the slot number sent by the client.
        CHANNEL.messageBuilder(ElementActivateC2S.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> buffer.writeByte(message.slot))
                .decoder(ElementActivateC2S::new)
                .consumerMainThread(ElementActivateC2S::handle)
                .add();
        CHANNEL.messageBuilder(ElementSyncS2C.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    // A length prefix lets the decoder know how many bytes to read. Orbs {2, 5},
                    // no pending element and bonus 15 go out as 2, 2, 5, 0, 15.
                    buffer.m_130130_(message.orbs.length);
                    for (byte b : message.orbs) buffer.writeByte(b);
                    buffer.m_130130_(message.pendingElement + 1);   // +1：让 -1（无）编码为 0
                    buffer.m_130130_(message.pendingBonus);
                })
                .decoder(ElementSyncS2C::new)
                .consumerMainThread(ElementSyncS2C::handle)
                .add();
    }

    public static final class CombatStateC2S {
        public final boolean active;

        public CombatStateC2S(boolean active) {
            this.active = active;
        }

        /**
         * This decoder constructor is registered via CombatStateC2S::new; it is private, so only
         * the channel builds instances from bytes.
         */
        private CombatStateC2S(FriendlyByteBuf buffer) {
            this.active = buffer.readBoolean();
        }

        /**
         * A null sender means there is no server player; the flag is dropped, but the packet is
         * still marked handled.
         */
        private static void handle(CombatStateC2S message, Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                CombatGameEvents.setCombatActive(player, message.active);
            }
            context.get().setPacketHandled(true);
        }
    }

    public static final class DefenseActionC2S {
        public final byte type;

        public DefenseActionC2S(byte type) {
            this.type = type;
        }

        private DefenseActionC2S(FriendlyByteBuf buffer) {
            // The raw byte is passed on without being checked against the ACTION constants here.
            this.type = buffer.readByte();
        }

        private static void handle(DefenseActionC2S message, Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                CombatGameEvents.openDefenseWindow(player, message.type);
            }
            context.get().setPacketHandled(true);
        }
    }

    public static final class DefenseSuccessS2C {
        public final byte type;
        public final boolean rewarded;
        public final boolean perfect;
        public final boolean projectile;

        public DefenseSuccessS2C(byte type, boolean rewarded, boolean perfect, boolean projectile) {
            this.type = type;
            this.rewarded = rewarded;
            this.perfect = perfect;
            this.projectile = projectile;
        }

        /**
         * Reads in the encoder's order: type byte, then rewarded, perfect and projectile.
         */
        private DefenseSuccessS2C(FriendlyByteBuf buffer) {
            this.type = buffer.readByte();
            this.rewarded = buffer.readBoolean();
            this.perfect = buffer.readBoolean();
            this.projectile = buffer.readBoolean();
        }

        private static void handle(DefenseSuccessS2C message, Supplier<NetworkEvent.Context> context) {
            // Runs on the client; ClientReceiver gets the four values in wire order.
            ClientReceiver.onDefenseSuccess(message.type, message.rewarded, message.perfect, message.projectile);
            context.get().setPacketHandled(true);
        }
    }

    /** 连击排名同步 S2C：combo/score/rankIndex，供客户端 HUD 渲染。 */
    public static final class RankSyncS2C {
        public final int combo;
        public final float score;
        public final byte rankIndex;

        public RankSyncS2C(int combo, float score, byte rankIndex) {
            this.combo = combo;
            this.score = score;
            this.rankIndex = rankIndex;
        }

        private RankSyncS2C(FriendlyByteBuf buffer) {
            // Read order mirrors the encoder: combo, score, then the rank byte.
            this.combo = buffer.m_130242_();
            this.score = buffer.readFloat();
            this.rankIndex = buffer.readByte();
        }

        private static void handle(RankSyncS2C message, Supplier<NetworkEvent.Context> context) {
            // Values are passed through unchanged; smoothing and display happen on the receiving
            // side.
            ClientReceiver.onRankSync(message.combo, message.score, message.rankIndex);
            context.get().setPacketHandled(true);
        }
    }

    /** 子弹时间开始 S2C：持续/就绪 tick、中心坐标与半径。 */
    public static final class BulletTimeStartS2C {
        public final int ticks;
        public final int readyInTicks;
        public final double x, y, z;
        public final float radius;

        public BulletTimeStartS2C(int ticks, int readyInTicks, double x, double y, double z, float radius) {
            this.ticks = ticks;
            this.readyInTicks = readyInTicks;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
        }

        /**
         * Field order must match the encoder in init exactly, or the coordinates and radius come
         * out shifted.
         */
        private BulletTimeStartS2C(FriendlyByteBuf buffer) {
            this.ticks = buffer.m_130242_();
            this.readyInTicks = buffer.m_130242_();
            this.x = buffer.readDouble();
            this.y = buffer.readDouble();
            this.z = buffer.readDouble();
            this.radius = buffer.readFloat();
        }

        private static void handle(BulletTimeStartS2C message, Supplier<NetworkEvent.Context> context) {
            // All six values are forwarded as received.
            ClientReceiver.onBulletTimeStart(message.ticks, message.readyInTicks, message.x, message.y, message.z, message.radius);
            context.get().setPacketHandled(true);
        }
    }

    /** 子弹时间命中 S2C：受击实体 id、本次伤害与累计伤害。 */
    public static final class BulletTimeHitS2C {
        public final int victimId;
        public final float amount;
        public final float total;

        public BulletTimeHitS2C(int victimId, float amount, float total) {
            this.victimId = victimId;
            this.amount = amount;
            this.total = total;
        }

        private BulletTimeHitS2C(FriendlyByteBuf buffer) {
            // Entity id as an int, then two floats, mirroring the encoder.
            this.victimId = buffer.m_130242_();
            this.amount = buffer.readFloat();
            this.total = buffer.readFloat();
        }

        private static void handle(BulletTimeHitS2C message, Supplier<NetworkEvent.Context> context) {
            ClientReceiver.onBulletTimeHit(message.victimId, message.amount, message.total);
            context.get().setPacketHandled(true);
        }
    }

    /** 子弹时间结束 S2C：命中目标数。 */
    public static final class BulletTimeEndS2C {
        public final int targets;

        public BulletTimeEndS2C(int targets) {
            this.targets = targets;
        }

        private BulletTimeEndS2C(FriendlyByteBuf buffer) {
            // Only a single int is on the wire.
            this.targets = buffer.m_130242_();
        }

        private static void handle(BulletTimeEndS2C message, Supplier<NetworkEvent.Context> context) {
            ClientReceiver.onBulletTimeEnd(message.targets);
            context.get().setPacketHandled(true);
        }
    }

    /** 服务器 → 客户端：打开手册。 */
    public static final class OpenManualS2C {
        /**
         * Public no-arg constructor for senders. The buffer constructor below exists only to fit
         * the decoder signature and reads nothing.
         */
        public OpenManualS2C() {
        }

        private OpenManualS2C(FriendlyByteBuf buffer) {
        }

        private static void handle(OpenManualS2C message, Supplier<NetworkEvent.Context> context) {
            // Runs on the client main thread because of consumerMainThread.
            ClientReceiver.openManual();
            context.get().setPacketHandled(true);
        }
    }

    /** 便捷发送：让指定玩家的客户端打开手册。 */
    public static void sendOpenManual(ServerPlayer player) {
        // Targets only this player's connection; no other client receives it.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenManualS2C());
    }

    /** 服务器 → 客户端：被伤时关闭界面。 */
    public static final class HurtCloseScreenS2C {
        public HurtCloseScreenS2C() {
        }

        private HurtCloseScreenS2C(FriendlyByteBuf buffer) {
        }

        private static void handle(HurtCloseScreenS2C message, Supplier<NetworkEvent.Context> context) {
            // No data is carried, so ClientReceiver acts on arrival alone.
            ClientReceiver.onHurtCloseScreen();
            context.get().setPacketHandled(true);
        }
    }

    /** 便捷发送：被伤瞬间让客户端关界面。 */
    public static void sendHurtCloseScreen(ServerPlayer player) {
        // Sent to the one damaged player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HurtCloseScreenS2C());
    }

    /** 客户端 → 服务器：打开元素架界面。 */
    public static final class ElementOpenRackC2S {
        public ElementOpenRackC2S() {
        }

        private ElementOpenRackC2S(FriendlyByteBuf buffer) {
        }

        private static void handle(ElementOpenRackC2S message, Supplier<NetworkEvent.Context> context) {
            // Null senders are ignored, matching the other client-to-server handlers.
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Nothing is read from the message, so which rack opens depends on the player
                // alone.
                ElementalManager.openRack(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    /** 客户端 → 服务器：按槽位发射元素球。 */
    public static final class ElementActivateC2S {
        public final byte slot;

        public ElementActivateC2S(byte slot) {
            this.slot = slot;
        }

        private ElementActivateC2S(FriendlyByteBuf buffer) {
            // The slot is passed to ElementalManager.activate exactly as the client sent it.
            this.slot = buffer.readByte();
        }

        private static void handle(ElementActivateC2S message, Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                ElementalManager.activate(player, message.slot);
            }
            context.get().setPacketHandled(true);
        }
    }

    /** 服务器 → 客户端：同步收纳元素列表与当前可发射元素/加成。 */
    public static final class ElementSyncS2C {
        /**
         * Held by reference as given to the constructor, not copied.
         */
        public final byte[] orbs;
        public final int pendingElement;   // -1=无
        public final int pendingBonus;

        public ElementSyncS2C(byte[] orbs, int pendingElement, int pendingBonus) {
            this.orbs = orbs;
            this.pendingElement = pendingElement;
            this.pendingBonus = pendingBonus;
        }

        private ElementSyncS2C(FriendlyByteBuf buffer) {
            // n comes from the length prefix and sizes the array before the bytes are read.
            int n = buffer.m_130242_();
            this.orbs = new byte[n];
            for (int i = 0; i < n; i++) this.orbs[i] = buffer.readByte();
            // Undoes the encoder's +1, so a 0 on the wire becomes -1 again.
            this.pendingElement = buffer.m_130242_() - 1;
            this.pendingBonus = buffer.m_130242_();
        }

        private static void handle(ElementSyncS2C message, Supplier<NetworkEvent.Context> context) {
            // Forwards the decoded list, pending id and bonus to ClientReceiver in that order.
            ClientReceiver.onElementSync(message.orbs, message.pendingElement, message.pendingBonus);
            context.get().setPacketHandled(true);
        }
    }
}

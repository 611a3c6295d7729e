// Stand-in for a dedicated server's console (net.minecraft.server.dedicated): loads the mod (ModLoader), starts the
// DedicatedServer and turns each console line into what the host does for it, firing the host's events on stand-in
// players, entities and blocks. Whatever the server sends a player or the console is printed, a line each, prefixed by
// the receiver. Tests use it in-process: start(folder, client), run(line), printed(receiver), stop().
package net.minecraft.server.dedicated;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
import java.io.PrintStream;
import java.lang.reflect.RecordComponent;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerNegotiationEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Lines are gathered into a batch until a tick, a stop or an action the local client handles, and
 * each batch then runs on the server thread in one call. After every action, and after every tick
 * through afterTick, drain takes the packets each connected player's connection has queued, prints
 * them and passes them to the client. A player who disconnected but is still listed is logged out
 * there, and one no longer listed is dropped from connected. The lines list is shared across
 * threads, so print and both printed methods lock it.
 */
public final class ServerConsole implements AutoCloseable {
    public static final String CONSOLE = "console";

    private final PrintStream out;
    private final ModLoader loader;
    private final DedicatedServer server;
    private final List<String[]> lines = new ArrayList<>();
    private final Set<ServerPlayer> connected = new LinkedHashSet<>();
    private LocalClient client;

    private ServerConsole(Path serverDir, boolean withClient, PrintStream out) {
        this.out = out;
        loader = new ModLoader(withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER, serverDir);
        loader.load();
        server = new DedicatedServer(serverDir.toAbsolutePath(), loader.registryAccess(),
                message -> print(CONSOLE, "chat: " + render(message)), this::afterTick);
    }

    /**
     * Loads the mod from the class path and starts the server in serverDir; with client, the local client joins as
     * username.
     */
    public static ServerConsole start(Path serverDir, boolean client, String username, PrintStream out) {
        ServerConsole console = new ServerConsole(serverDir, client, out);
        console.server.start();
        if (client) {
            console.client = new LocalClient(console, console.loader, console.server, username);
            console.run("join " + username);
            if (console.server.getPlayerList().getPlayerByName(username) == null) {
                console.client = null;
                console.print(CONSOLE, "The client's player " + username + " could not join; the console goes on without the client");
            }
        }
        return console;
    }

    public static ServerConsole start(Path serverDir, boolean client) {
        return start(serverDir, client, "Dev", System.out);
    }

    public DedicatedServer getServer() {
        return server;
    }

    /** What name's client sends the server: the payload through its codec to its registered server handler. */
    public void sendFromClient(String name, CustomPacketPayload payload) {
        server.runAndWait(() -> {
            PayloadRegistrar.Registration<?> registration = loader.payloads().get(payload.type());
            LocalClient.deliver(server.registryAccess(), registration, registration.handler(), payload, player(name));
        });
    }

    public ModLoader getLoader() {
        return loader;
    }

    /**
     * Runs console lines; false once the server is stopped. Like a dedicated server's console input, the lines given
     * at once are handled together on the server thread, in one tick, except that tick n waits n ticks and the client's
     * actions run one by one.
     */
    public boolean run(String... lines) {
        List<String> batch = new ArrayList<>();
        for (String line : lines) {
            String text = line.strip();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            String action = text.split("\\s+")[0];
            if (!text.equals("stop") && !action.equals("tick") && (client == null || !client.handles(action))) {
                batch.add(text);
                continue;
            }
            runBatch(batch);
            if (text.equals("stop") || !server.isRunning()) {
                stop();
                return false;
            }
            try {
                if (action.equals("tick")) {
                    server.waitTicks(Integer.parseInt(text.substring(4).strip()));
                } else {
                    server.runAndWait(() -> {
                        try {
                            client.run(action, text.substring(action.length()).strip());
                        } catch (RuntimeException error) {
                            report(error);
                        }
                        drain();
                    });
                    server.waitTicks(2);
                }
            } catch (RuntimeException error) {
                report(error);
            }
        }
        runBatch(batch);
        return server.isRunning();
    }

    private void runBatch(List<String> batch) {
        List<String> todo = List.copyOf(batch);
        batch.clear();
        if (todo.isEmpty() || !server.isRunning()) {
            return;
        }
        server.runAndWait(() -> {
            for (String text : todo) {
                try {
                    perform(text, text.split("\\s+"));
                } catch (RuntimeException error) {
                    report(error);
                }
                drain();
            }
        });
    }

    private void report(RuntimeException error) {
        print(CONSOLE, "error: " + error);
        if (!(error instanceof IllegalArgumentException)) {
            error.printStackTrace();
        }
    }

    /** Every line printed so far, with its receiver prefix. */
    public List<String> printed() {
        synchronized (lines) {
            return lines.stream().map(l -> "[" + l[0] + "] " + l[1]).toList();
        }
    }

    /** The lines printed so far for one receiver (a player's name or "console"), without the prefix. */
    public List<String> printed(String receiver) {
        synchronized (lines) {
            return lines.stream().filter(l -> l[0].equals(receiver)).map(l -> l[1]).toList();
        }
    }

    /** ServerStoppingEvent, every player logged out, the server thread ended. */
    public void stop() {
        server.stop();
    }

    @Override
    public void close() {
        stop();
    }

    void print(String receiver, String text) {
        synchronized (lines) {
            lines.add(new String[] {receiver, text});
        }
        out.println("[" + receiver + "] " + text);
    }

    ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    // ---- the actions ----

    private void perform(String text, String[] words) {
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), text.substring(1));
            return;
        }
        int colon = text.indexOf(':');
        if (colon > 0 && text.substring(0, colon).indexOf(' ') < 0) {
            ServerPlayer player = player(text.substring(0, colon));
            String said = text.substring(colon + 1).strip();
            if (said.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), said.substring(1));
            } else {
                chat(player, said);
            }
            return;
        }
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "leave" -> leave(player(words[1]));
            case "op" -> {
                ServerPlayer player = player(words[1]);
                server.getPlayerList().op(player.nameAndId());
                print(CONSOLE, "Made " + words[1] + " a server operator");
            }
            case "give" -> give(player(words[1]), words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "craft" -> craft(player(words[1]), words[2]);
            case "use" -> use(player(words[1]), words.length > 4 ? pos(words, 2) : null);
            case "release" -> player(words[1]).releaseUsingItem();
            case "sneak" -> sneak(player(words[1]), words[2].equals("on"));
            case "hit" -> hit(player(words[1]), target(words[2]));
            case "break" -> breakBlock(player(words[1]), pos(words, 2));
            case "place" -> place(player(words[1]), pos(words, 2));
            case "spawn" -> spawn(words[1], pos(words, 2));
            case "anvil" -> anvil(player(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "respawn" -> respawn(player(words[1]));
            case "interact" -> interact(player(words[1]), target(words[2]));
            case "slot" -> clickSlot(player(words[1]), Integer.parseInt(words[2]),
                    words.length > 3 && words[3].equals("right") ? 1 : 0, ClickType.PICKUP);
            case "shift" -> clickSlot(player(words[1]), Integer.parseInt(words[2]), 0, ClickType.QUICK_MOVE);
            case "button" -> clickButton(player(words[1]), Integer.parseInt(words[2]));
            case "select" -> player(words[1]).getInventory().setSelectedSlot(Integer.parseInt(words[2]));
            default -> print(CONSOLE, "Unknown console action: " + text);
        }
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name, new PropertyMap(ImmutableMultimap.of()));
        Connection connection = new Connection();
        NeoForge.EVENT_BUS.post(new PlayerNegotiationEvent(connection, profile)).runWork();
        // A connection closed while negotiating never logs in: the client only gets the disconnect message.
        if (!connection.isConnected()) {
            Component reason = connection.getDisconnectedReason();
            print(name, "disconnect: " + (reason == null ? "" : render(reason)));
            return;
        }
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.connection = new ServerGamePacketListenerImpl(player, new InetSocketAddress("127.0.0.1", 25565));
        player.gameMode.setLevel(level);
        player.gameMode.changeGameModeForPlayer(server.getWorldData().overworldData().getGameType());
        BlockPos spawn = level.getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        connected.add(player);
        server.getPlayerList().getPlayers().add(player);
        if (client != null) {
            client.login(player);
        }
        level.addFreshEntity(player);
        // The host announces a join with the translatable multiplayer.player.joined message,
        // styled yellow; this stub broadcasts a literal English line instead, so its text is fixed
        // whatever the client's language.
        broadcast(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        if (client != null) {
            client.logout(player);
        }
        server.logOut(player);
        broadcast(player.getGameProfile().name() + " left the game");
    }

    private void broadcast(String text) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(text), false);
        print(CONSOLE, "chat: " + text);
    }

    private void chat(ServerPlayer player, String text) {
        if (NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text)).isCanceled()) {
            return;
        }
        broadcast("<" + player.getGameProfile().name() + "> " + text);
    }

    private static Item item(String itemId) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + itemId);
        }
        return item;
    }

    private void give(ServerPlayer player, String itemId, int count) {
        player.getInventory().add(new ItemStack(item(itemId), count));
        print(CONSOLE, "Gave " + count + " [" + itemId + "] to " + player.getGameProfile().name());
    }

    // Taking an item from a crafting grid's result slot: ItemCraftedEvent on the crafted stack, then into the inventory.
    private void craft(ServerPlayer player, String itemId) {
        ItemStack crafted = new ItemStack(item(itemId));
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted));
        player.getInventory().add(crafted);
        print(CONSOLE, player.getGameProfile().name() + " crafted [" + itemId + "]");
    }

    // A right click with the main hand: on the block when given (RightClickBlock, then the item's useOn), else in the air.
    private void use(ServerPlayer player, BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (pos != null) {
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos)).isCanceled()) {
                return;
            }
            // The block is used first, unless the player sneaks with an item in hand.
            BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
            // Unlike the host, which skips the block's own use when the player sneaks holding
            // something in either hand and first offers the block useItemOn with the held stack,
            // this stub checks only the main hand and calls only useWithoutItem.
            if ((!player.isShiftKeyDown() || stack.isEmpty())
                    && player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit) != InteractionResult.PASS) {
                return;
            }
            if (!stack.isEmpty()) {
                InteractionResult result = stack.getItem().useOn(new UseOnContext(player.level(), player, hand, stack, pos));
                if (result != InteractionResult.PASS) {
                    return;
                }
            }
        }
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled() || stack.isEmpty()) {
            return;
        }
        stack.getItem().use(player.level(), player, hand);
    }

    // The player holds Shift down (on) or lets go (off): the server's player sneaks, and the local client's Shift key is held.
    private void sneak(ServerPlayer player, boolean on) {
        player.setShiftKeyDown(on);
        if (client != null) {
            client.sneak(player, on);
        }
    }

    private Entity target(String target) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(target);
        if (player != null) {
            return player;
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (String.valueOf(entity.getId()).equals(target)
                        || target.contains(":") && Identifier.parse(target).equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))) {
                    return entity;
                }
            }
        }
        throw new IllegalArgumentException("No entity " + target);
    }

    private void hit(ServerPlayer player, Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) {
            return;
        }
        ServerLevel level = player.level();
        DamageSource source = level.damageSources().playerAttack(player);
        float amount = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (!target.hurtServer(level, source, amount) || !(target instanceof LivingEntity)) {
            return;
        }
        // A sweeping weapon's hit also strikes the living entities beside the target (within 3 blocks of the player)
        // for 1 + sweeping damage ratio x damage.
        ItemStack weapon = player.getMainHandItem();
        // The host sweeps only on a fully charged hit made on the ground and not while sprinting,
        // with a critical hit ruling it out; this stub checks none of these and sweeps on any
        // landed hit with a sweeping item.
        if (!weapon.isEmpty() && weapon.getItem().canPerformAction(weapon, ItemAbilities.SWORD_SWEEP)) {
            float sweep = 1.0F + (float) player.getAttributeValue(Attributes.SWEEPING_DAMAGE_RATIO) * amount;
            for (Entity other : level.getAllEntities()) {
                double reach = 1.0 + (target.getBbWidth() + other.getBbWidth()) / 2.0;
                if (other instanceof LivingEntity near && other != player && other != target && !other.isRemoved()
                        && other.distanceToSqr(target) <= reach * reach && player.distanceToSqr(other) < 9.0) {
                    near.hurtServer(level, source, sweep);
                }
            }
        }
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        // Starting to dig is a left click on the block; a cancelled click breaks nothing.
        if (state.isAir() || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos)).isCanceled()
                || NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled()) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (player.gameMode.destroyBlock(pos) && !tool.isEmpty()) {
            tool.getItem().mineBlock(tool, level, state, pos, player);
        }
    }

    private void place(ServerPlayer player, BlockPos pos) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            print(CONSOLE, player.getGameProfile().name() + " holds no block");
            return;
        }
        ServerLevel level = player.level();
        BlockState old = level.getBlockState(pos);
        // The host places the block's getStateForPlacement for the click and refuses a spot that
        // cannot be replaced; this stub always sets the default state, overwriting whatever is at
        // pos.
        BlockState placed = blockItem.getBlock().defaultBlockState();
        level.setBlock(pos, placed, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player)).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
        } else if (player.gameMode() != GameType.CREATIVE) {
            stack.shrink(1);
        }
    }

    // A right click with the main hand on an entity: EntityInteract, which the host fires before the entity's own use.
    private void interact(ServerPlayer player, Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
    }

    // A click on a slot of the player's open menu (menu slot index), as the host handles the client's click packet.
    private void clickSlot(ServerPlayer player, int slot, int button, ClickType type) {
        AbstractContainerMenu menu = openMenu(player);
        if (slot < 0 || slot >= menu.slots.size()) {
            throw new IllegalArgumentException("No slot " + slot + " in the open menu");
        }
        menu.clicked(slot, button, type, player);
    }

    // A click on a button of the player's open menu (the enchanting table's options, a menu's own buttons).
    private void clickButton(ServerPlayer player, int id) {
        openMenu(player).clickMenuButton(player, id);
    }

    // The host ignores a click on a menu the player no longer may use.
    private static AbstractContainerMenu openMenu(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || !menu.stillValid(player)) {
            throw new IllegalArgumentException(player.getGameProfile().name() + " has no usable menu open");
        }
        return menu;
    }

    // The dead player's respawn button, as the host's PlayerList.respawn: the dead player leaves the list and the level,
    // a new player takes its connection and what a death keeps (PlayerEvent.Clone), joins at the player's respawn point
    // (else the overworld's spawn), then PlayerRespawnEvent.
    private void respawn(ServerPlayer dead) {
        if (!dead.isDeadOrDying()) {
            throw new IllegalArgumentException(dead.getGameProfile().name() + " is not dead");
        }
        // The host checks that a set respawn point is still a valid bed or anchor and falls back
        // to world spawn if not; this stub takes the stored point as it is.
        net.minecraft.world.level.storage.LevelData.RespawnData point = dead.getRespawnConfig() != null
                ? dead.getRespawnConfig().respawnData() : server.overworld().getRespawnData();
        ServerLevel level = server.getLevel(point.dimension()) != null ? server.getLevel(point.dimension()) : server.overworld();
        server.getPlayerList().getPlayers().remove(dead);
        dead.level().removeEntity(dead);
        ServerPlayer player = new ServerPlayer(server, level, dead.getGameProfile());
        player.restoreFrom(dead);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        player.snapTo(point.pos().getX() + 0.5, point.pos().getY(), point.pos().getZ() + 0.5, point.yaw(), point.pitch());
        connected.remove(dead);
        connected.add(player);
        if (client != null) {
            client.respawned(dead, player);
        }
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    // The player puts two inventory slots into an anvil's inputs: the anvil fires AnvilUpdateEvent and shows its output
    // (the stand-in works out no vanilla merge of its own: the vanilla result it hands the event is empty). The name box
    // is left as the host's client leaves it: the custom name, or empty for an item without one.
    private void anvil(ServerPlayer player, int leftSlot, int rightSlot) {
        ItemStack left = player.getInventory().getItem(leftSlot);
        ItemStack right = player.getInventory().getItem(rightSlot);
        String name = left.has(DataComponents.CUSTOM_NAME) ? left.getHoverName().getString() : "";
        net.neoforged.neoforge.event.AnvilUpdateEvent event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.AnvilUpdateEvent(
                left, right, name, new net.neoforged.neoforge.event.AnvilUpdateEvent.AnvilResult(ItemStack.EMPTY, 0, 0)));
        ItemStack output = event.isCanceled() ? ItemStack.EMPTY : event.getOutput();
        StringBuilder enchantments = new StringBuilder();
        for (var type : List.of(DataComponents.ENCHANTMENTS, DataComponents.STORED_ENCHANTMENTS)) {
            ItemEnchantments set = output.isEmpty() ? ItemEnchantments.EMPTY : output.getOrDefault(type, ItemEnchantments.EMPTY);
            for (var entry : set.entrySet()) {
                enchantments.append(enchantments.length() == 0 ? " {" : ", ")
                        .append(entry.getKey().unwrapKey().map(key -> key.identifier().toString()).orElse("?")).append('=').append(entry.getIntValue());
            }
        }
        print(player.getGameProfile().name(), "anvil: " + value(output) + (enchantments.length() == 0 ? "" : enchantments + "}")
                + (output.isEmpty() ? "" : " for " + event.getXpCost() + " levels"));
    }

    private void spawn(String typeId, BlockPos pos) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(typeId));
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity " + typeId);
        }
        ServerLevel level = server.overworld();
        // The host's summoning also runs the mob's finalizeSpawn after the event; this stub posts
        // FinalizeSpawnEvent only, so equipment and variants chosen there are never set.
        Entity entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (entity == null) {
            throw new IllegalArgumentException("Cannot spawn " + typeId);
        }
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // A spawn the finalize event cancelled, or a join the level refused, leaves no entity.
        if (entity instanceof Mob mob && NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level)).isSpawnCancelled()
                || !level.addFreshEntity(entity)) {
            print(CONSOLE, "Unable to summon " + typeId);
            return;
        }
        print(CONSOLE, "Summoned new " + typeId + " #" + entity.getId());
    }

    // ---- what the server sent ----

    private void afterTick() {
        drain();
        if (client != null) {
            client.tick();
        }
    }

    // On the server thread after each tick and action: prints what each connection got since the last time.
    private void drain() {
        for (ServerPlayer player : List.copyOf(connected)) {
            List<Object> sent = player.connection.sent();
            List<Object> fresh = List.copyOf(sent);
            sent.subList(0, fresh.size()).clear();
            String name = player.getGameProfile().name();
            for (Object packet : fresh) {
                print(name, describe(packet));
                if (client != null) {
                    client.receive(player, packet);
                }
            }
            boolean online = server.getPlayerList().getPlayers().contains(player);
            if (player.hasDisconnected() && online) {
                leave(player);
            } else if (!online) {
                connected.remove(player);
            }
        }
    }

    private String describe(Object packet) {
        if (packet instanceof Component component) {
            return "chat: " + render(component);
        }
        if (packet instanceof ClientboundCustomPayloadPacket(CustomPacketPayload payload)) {
            return "payload " + payload.type().id() + " " + fields(payload);
        }
        if (packet instanceof ClientboundOpenScreenPacket open) {
            return "menu " + server.registryAccess().lookup(Registries.MENU).map(menus -> menus.getKey(open.type())).orElse(null) + " \"" + render(open.title()) + "\" #" + open.containerId();
        }
        if (packet instanceof ClientboundDisconnectPacket(Component reason)) {
            return "disconnect: " + render(reason);
        }
        return "packet " + packet.getClass().getSimpleName() + " " + fields(packet);
    }

    static String fields(Object value) {
        if (!value.getClass().isRecord()) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (RecordComponent part : value.getClass().getRecordComponents()) {
            try {
                part.getAccessor().setAccessible(true);
                text.append(text.length() > 1 ? ", " : "").append(part.getName()).append('=')
                        .append(value(part.getAccessor().invoke(value)));
            } catch (ReflectiveOperationException error) {
                text.append(part.getName()).append("=?");
            }
        }
        return text.append('}').toString();
    }

    private static String value(Object value) {
        if (value instanceof Component component) {
            return render(component);
        }
        if (value instanceof ItemStack stack) {
            return stack.isEmpty() ? "empty" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
        }
        return String.valueOf(value);
    }

    /** A component's text, each clickable link followed by its target in angle brackets. */
    public static String render(Component component) {
        StringBuilder text = new StringBuilder(component.getContents().getString());
        if (component.getStyle() != null && component.getStyle().getClickEvent() instanceof ClickEvent.OpenUrl(java.net.URI uri)) {
            text.append(" <").append(uri).append('>');
        }
        for (Component sibling : component.getSiblings()) {
            text.append(render(sibling));
        }
        return text.toString();
    }
}

package br.com.torsania.truperpg.cosarmor;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.cosarmor.network.CosArmorNetworking;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Gerencia persistência + cache por jogador do {@link CosArmorData}.
 *
 * <h3>Ciclo de vida</h3>
 * <ol>
 *   <li>{@link #get(UUID)} usa o cache de servidor; carrega do disco na primeira requisição.</li>
 *   <li>Alterações em slots são enviadas a todos os jogadores conectados via
 *       {@code CosArmorNetworking}.</li>
 *   <li>Ao sair do servidor → salva no disco e remove do cache.</li>
 * </ol>
 *
 * <h3>Persistência</h3>
 * Arquivos NBT em {@code <world>/playerdata/<uuid>.trupe_cosarmor}.
 * Salva em {@link PlayerEvent.SaveToFile}, no logout e ao parar o servidor.
 *
 * <h3>Drop em morte</h3>
 * Respeita {@code keepInventory}: com a regra ativa os cosméticos ficam guardados;
 * sem ela dropam como itens com pequena dispersão.
 */
@EventBusSubscriber(modid = "truperpg")
public final class CosArmorManager {

  /**
   * Used only for the spread of death drops.
   */
  private static final Random RANDOM = new Random();

  /** Retornado quando o UUID é null; nunca é salvo. */
  private static final CosArmorData DUMMY = new CosArmorData();

  /** Cache por UUID — preenchido lazy ao primeiro acesso, flushed no logout. */
  private static final LoadingCache<UUID, CosArmorData> SERVER_CACHE = CacheBuilder.newBuilder()
      .build(new CacheLoader<UUID, CosArmorData>() {
        // The listener is attached before loading. Loading writes items directly, so it causes no
        // broadcast.
        @Override public @NotNull CosArmorData load(final @NotNull UUID uuid) {
          final CosArmorData data = new CosArmorData();
          data.setChangeListener(slot -> onServerChanged(uuid, slot));
          CosArmorManager.loadFromFile(uuid, data);
          return data;
        }
      });

  private CosArmorManager() {
  }

  /** Retorna o {@link CosArmorData} cacheado do jogador (carrega do disco se preciso). */
  public static CosArmorData get(final UUID uuid) {
    // Every null-UUID caller shares this single instance, and save() skips it.
    if (uuid == null) return DUMMY;
    // There is no size or time eviction. Entries leave only through invalidate on logout, on
    // login, or when the server stops.
    return SERVER_CACHE.getUnchecked(uuid);
  }

  /** Remove o jogador do cache (sem salvar). */
  public static void invalidate(final UUID uuid) {
    SERVER_CACHE.invalidate(uuid);
  }

  // ===== Arquivos =====

  private static File dataFile(final MinecraftServer server, final UUID uuid) {
    return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".trupe_cosarmor").toFile();
  }

  private static void loadFromFile(final UUID uuid, final CosArmorData out) {
    // With no server, the data stays empty and is still cached.
    final MinecraftServer server = CosArmorNetworking.server();
    if (server == null) return;
    final File file = dataFile(server, uuid);
    if (!file.exists()) return;
    try {
      // If reading fails, the error is logged and the data stays empty, because load() had not yet
      // cleared and filled it.
      final CompoundTag tag = NbtIo.read(file.toPath());
      out.load(server.registryAccess(), tag);
    } catch (Exception e) {
      TrupeRpg.LOGGER.error("Falha ao carregar armadura cosmética de {}", uuid, e);
    }
  }

  /**
   * The file is rewritten in full on each save.
   */
  private static void save(final UUID uuid, final CosArmorData data) {
    final MinecraftServer server = CosArmorNetworking.server();
    if (server == null) return;
    if (data == DUMMY) return;
    try {
      final CompoundTag tag = data.save(server.registryAccess());
      final File file = dataFile(server, uuid);
      NbtIo.write(tag, file.toPath());
    } catch (Exception e) {
      TrupeRpg.LOGGER.error("Falha ao salvar armadura cosmética de {}", uuid, e);
    }
  }

  // ===== Sincronização =====

  /** Broadcast de mudança de slot — envia para TODOS os players conectados. */
  private static void onServerChanged(final UUID uuid, final int slot) {
    final MinecraftServer server = CosArmorNetworking.server();
    if (server == null) return;
    // This may load the player through the cache if the entry is absent.
    final CosArmorData data = get(uuid);
    for (final ServerPlayer recipient : server.getPlayerList().getPlayers()) {
      CosArmorNetworking.sendSlotSync(recipient, uuid, slot, data.getItem(slot));
      CosArmorNetworking.sendVisibilitySync(recipient, uuid, slot, data.isHidePrimary(slot), data.isCosmeticSkin(slot));
    }
  }

  /** Envia os 4 slots cosméticos de TODOS os players conectados para um jogador. */
  public static void syncAllTo(final ServerPlayer forPlayer) {
    // Sends 2 packets per slot for each online player, including the recipient: 8 packets per
    // player.
    final PlayerList players = forPlayer.level().getServer().getPlayerList();
    for (final ServerPlayer registered : players.getPlayers()) {
      final UUID uuid = registered.getUUID();
      final CosArmorData data = get(uuid);
      for (int slot = 0; slot < CosArmorSlots.COUNT; slot++) {
        CosArmorNetworking.sendSlotSync(forPlayer, uuid, slot, data.getItem(slot));
        CosArmorNetworking.sendVisibilitySync(forPlayer, uuid, slot, data.isHidePrimary(slot), data.isCosmeticSkin(slot));
      }
    }
  }

  // ===== Eventos =====

  @SubscribeEvent
  public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer sp)) return;
    // Força reload do disco
    SERVER_CACHE.invalidate(sp.getUUID());
    get(sp.getUUID());
    syncAllTo(sp);
    for (int slot = 0; slot < CosArmorSlots.COUNT; slot++) {
      onServerChanged(sp.getUUID(), slot);
    }
  }

  @SubscribeEvent
  public static void onPlayerLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
    // Only cached players are saved. A player never loaded leaves the file untouched.
    final UUID uuid = event.getEntity().getUUID();
    final CosArmorData cached = SERVER_CACHE.getIfPresent(uuid);
    if (cached != null) {
      save(uuid, cached);
      SERVER_CACHE.invalidate(uuid);
    }
  }

  @SubscribeEvent
  public static void onSavePlayer(final PlayerEvent.SaveToFile event) {
    final UUID uuid = UUID.fromString(event.getPlayerUUID());
    final CosArmorData cached = SERVER_CACHE.getIfPresent(uuid);
    // Only saves existing entries and never triggers a load from disk.
    if (cached != null) save(uuid, cached);
  }

  @SubscribeEvent
  public static void onServerStopping(final ServerStoppingEvent event) {
    for (final var entry : SERVER_CACHE.asMap().entrySet()) {
      // Every entry is saved before the cache is cleared, otherwise unsaved changes would be lost.
      save(entry.getKey(), entry.getValue());
    }
    SERVER_CACHE.invalidateAll();
  }

  /**
   * Dropa cosméticos no chão quando player morre SEM keepInventory (respeita a regra).
   *
   * <p>Quando KEEP_INVENTORY está ativo, este handler é no-op (cosméticos ficam guardados).
   */
  @SubscribeEvent
  public static void onLivingDrops(final LivingDropsEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer sp)) return;
    // When keepInventory is on, the cosmetics stay in the data.
    if (Boolean.TRUE.equals(sp.level().getGameRules().get(GameRules.KEEP_INVENTORY))) return;

    final CosArmorData data = get(sp.getUUID());
    for (int slot = 0; slot < CosArmorSlots.COUNT; slot++) {
      final ItemStack stack = data.getItem(slot);
      if (stack.isEmpty()) continue;

      // Copied before the slot is emptied. setItem then broadcasts the now-empty slots to all
      // players.
      final ItemStack copy = stack.copy();
      data.setItem(slot, ItemStack.EMPTY);

      // Drop em pilhas de 10–30 itens.
      while (!copy.isEmpty()) {
        // Each piece takes 10 to 30 items from the copy. The offset is 0.125 to 0.875 blocks on X
        // and Z and 0 to 0.75 blocks on Y.
        final ItemEntity ie = new ItemEntity(sp.level(),
            sp.getX() + (RANDOM.nextFloat() * 0.75F) + 0.125,
            sp.getY() + (RANDOM.nextFloat() * 0.75F),
            sp.getZ() + (RANDOM.nextFloat() * 0.75F) + 0.125,
            copy.split(RANDOM.nextInt(21) + 10));
        // Small Gaussian spread with a 0.2 upward push.
        ie.setDeltaMovement(
            RANDOM.nextGaussian() * 0.05,
            RANDOM.nextGaussian() * 0.05 + 0.2,
            RANDOM.nextGaussian() * 0.05);
        event.getDrops().add(ie);
      }
    }
  }
}

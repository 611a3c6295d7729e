/*
 * Persists HirePartyBinding rows in a SQLite table keyed by order id, one row per order. Each call
 * opens its own JDBC connection to the game database path and closes it with try-with-resources.
 * The other methods do not create the table, so ensureSchema must run first; it creates the table
 * and adds newer columns once per process. Every read maps rows through readRow, so rows written
 * before the newer columns existed still load with defaults.
 */
package br.com.torsania.truperpg.hire;

import br.com.torsania.truperpg.storage.TrupeServerPaths;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class HirePartyBindingStore {


	/**
	 * Set only after the create and alter steps finish; volatile so other threads see it, though
	 * two threads racing here both just rerun statements that change nothing the second time.
	 */
	private static volatile boolean schemaReady;

	private HirePartyBindingStore() {
	}

	public static void ensureSchema() throws SQLException {
		if (schemaReady) {
			return;
		}
		try (Connection conn = open();
			 Statement stmt = conn.createStatement()) {
			stmt.execute("""
				CREATE TABLE IF NOT EXISTS hire_party_bindings (
				  order_id INTEGER PRIMARY KEY,
				  party_team_id TEXT NOT NULL,
				  party_name TEXT NOT NULL DEFAULT '',
				  employer_uuid TEXT NOT NULL,
				  contractor_uuid TEXT NOT NULL,
				  created_by_trupe INTEGER NOT NULL DEFAULT 1,
				  contractor_managed_by_trupe INTEGER NOT NULL DEFAULT 1,
				  updated_at TEXT DEFAULT (datetime('now'))
				)
				""");
			// The ALTERs upgrade older tables. On a table that already has the column they throw
			// and the error is ignored, so repeating the schema step changes nothing.
			try {
				stmt.execute("ALTER TABLE hire_party_bindings ADD COLUMN party_name TEXT NOT NULL DEFAULT ''");
			} catch (SQLException ignored) {
			}
			try {
				stmt.execute("ALTER TABLE hire_party_bindings ADD COLUMN contractor_managed_by_trupe INTEGER NOT NULL DEFAULT 1");
			} catch (SQLException ignored) {
			}
			schemaReady = true;
		}
	}

	/**
	 * Insert-or-update on order_id: an existing row has every field overwritten and updated_at
	 * refreshed. A null partyName is stored as the empty string.
	 */
	public static void upsert(HirePartyBinding binding) throws SQLException {
		try (Connection conn = open();
			 PreparedStatement ps = conn.prepareStatement("""
				INSERT INTO hire_party_bindings (order_id, party_team_id, party_name, employer_uuid, contractor_uuid, created_by_trupe, contractor_managed_by_trupe, updated_at)
				VALUES (?, ?, ?, ?, ?, ?, ?, datetime('now'))
				ON CONFLICT(order_id) DO UPDATE SET
				  party_team_id = excluded.party_team_id,
				  party_name = excluded.party_name,
				  employer_uuid = excluded.employer_uuid,
				  contractor_uuid = excluded.contractor_uuid,
				  created_by_trupe = excluded.created_by_trupe,
				  contractor_managed_by_trupe = excluded.contractor_managed_by_trupe,
				  updated_at = datetime('now')
				""")) {
			ps.setLong(1, binding.orderId());
			ps.setString(2, binding.partyTeamId().toString());
			ps.setString(3, binding.partyName() == null ? "" : binding.partyName());
			ps.setString(4, binding.employerUuid().toString());
			ps.setString(5, binding.contractorUuid().toString());
			// Booleans are stored as 1/0, and readRow treats only 1 as true.
			ps.setInt(6, binding.createdByTrupe() ? 1 : 0);
			ps.setInt(7, binding.contractorManagedByTrupe() ? 1 : 0);
			ps.executeUpdate();
		}
	}

	public static void delete(long orderId) throws SQLException {
		try (Connection conn = open();
			 PreparedStatement ps = conn.prepareStatement("DELETE FROM hire_party_bindings WHERE order_id = ?")) {
			ps.setLong(1, orderId);
			ps.executeUpdate();
		}
	}

	public static List<HirePartyBinding> listAll() throws SQLException {
		List<HirePartyBinding> bindings = new ArrayList<>();
		try (Connection conn = open();
			 PreparedStatement ps = conn.prepareStatement("SELECT * FROM hire_party_bindings ORDER BY order_id ASC");
			 ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				bindings.add(readRow(rs));
			}
		}
		return bindings;
	}

	public static List<HirePartyBinding> listForPlayer(UUID playerUuid) throws SQLException {
		List<HirePartyBinding> bindings = new ArrayList<>();
		// Matches either role, so a player who is both employer and contractor on an order gets
		// that row once.
		String uuid = playerUuid.toString();
		try (Connection conn = open();
			 PreparedStatement ps = conn.prepareStatement("""
				SELECT * FROM hire_party_bindings
				WHERE employer_uuid = ? OR contractor_uuid = ?
				ORDER BY order_id ASC
				""")) {
			ps.setString(1, uuid);
			ps.setString(2, uuid);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					bindings.add(readRow(rs));
				}
			}
		}
		return bindings;
	}

	public static Optional<HirePartyBinding> findByOrder(long orderId) throws SQLException {
		try (Connection conn = open();
			 PreparedStatement ps = conn.prepareStatement("SELECT * FROM hire_party_bindings WHERE order_id = ?")) {
			ps.setLong(1, orderId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return Optional.empty();
				}
				return Optional.of(readRow(rs));
			}
		}
	}

	/**
	 * order_id is the primary key, so each map key holds exactly one binding.
	 */
	public static Map<Long, HirePartyBinding> mapByOrderId() throws SQLException {
		Map<Long, HirePartyBinding> map = new HashMap<>();
		for (HirePartyBinding binding : listAll()) {
			map.put(binding.orderId(), binding);
		}
		return map;
	}

	/**
	 * party_name and contractor_managed_by_trupe are read in guarded blocks, so a missing column
	 * keeps the defaults "" and true. The other columns must exist, and a malformed UUID string
	 * makes UUID.fromString throw IllegalArgumentException.
	 */
	private static HirePartyBinding readRow(ResultSet rs) throws SQLException {
		String partyName = "";
		boolean contractorManaged = true;
		try {
			partyName = rs.getString("party_name");
		} catch (SQLException ignored) {
		}
		try {
			contractorManaged = rs.getInt("contractor_managed_by_trupe") == 1;
		} catch (SQLException ignored) {
		}
		return new HirePartyBinding(
			rs.getLong("order_id"),
			UUID.fromString(rs.getString("party_team_id")),
			partyName == null ? "" : partyName,
			UUID.fromString(rs.getString("employer_uuid")),
			UUID.fromString(rs.getString("contractor_uuid")),
			rs.getInt("created_by_trupe") == 1,
			contractorManaged
		);
	}

	/**
	 * The driver is checked first, so a missing SQLite library surfaces as an SQLException with
	 * its own message.
	 */
	private static Connection open() throws SQLException {
		ensureDriver();
		Path dbPath = TrupeServerPaths.gameDatabasePath();
		return DriverManager.getConnection("jdbc:sqlite:" + dbPath.toAbsolutePath().normalize());
	}

	private static void ensureDriver() throws SQLException {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException error) {
			throw new SQLException("Driver SQLite nao encontrado.", error);
		}
	}
}

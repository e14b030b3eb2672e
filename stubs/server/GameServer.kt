// Stand-in for the game's server (a game's server is not rebuilt here): a small HTTP server on
// 127.0.0.1 that answers every call of the app's RareItemsService. It keeps each player's state in
// memory and applies each request to it, reading costs, recipes, production times, capacities and
// rewards from the game's own data files (src/main/res/raw). Every reply carries the header "time"
// with the server's epoch seconds, but for the paths in `failing`, answered as a failing proxy
// answers (502, no body). Actions a player cannot pay for, or that are not yet due, answer success
// false; an unknown token answers 401 with no body.
// Start: GameServer(port).start() from code, or main (port, data folder) from the command line.
package gameserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class Stack(val id: String, var count: Int)
class Cost(val silver: Int, val gold: Int, val items: List<Stack>)

class Item(val id: Int, val category: String)
class Craft(val itemsNeeded: List<Stack>, val result: String, val resultCount: Int, val requirement: String)
class Source(val maxLevel: Int, val capacity: List<Int>, val productionTime: List<Int>, val upgradeCost: List<Cost>, val productionItem: String)
class ShopPosition(val sourceId: String?, val machineId: String?, val requirement: String, val showAfter: List<String>, val cost: Cost)
class Machine(val maxLevel: Int, val upgradeCost: List<Cost>, val queueSize: List<Int>)
class Recipe(val result: String, val productionTime: Int, val requirement: String, val itemsNeed: List<Stack>, val machineId: String)
class Research(val cost: Cost, val requirements: List<String>)

class ItemsFile(val items: Map<String, Item>)
class CraftsFile(val crafts: Map<String, Craft>)
class SourcesFile(val sources: Map<String, Source>, val shop: Map<String, ShopPosition>)
class MachinesFile(val machines: Map<String, Machine>, val shop: Map<String, ShopPosition>, val recipes: Map<String, Recipe>)
class ResearchFile(val researches: Map<String, Research>)
class LevelsFile(val xpPerLevel: List<Int>, val rewards: Map<String, Cost>)

class SourceState(val uid: String, val id: String, var level: Int, var timeLastClaim: Int)
class ActiveRecipe(val id: String, var timeStarted: Int, val count: Int)
class MachineState(val uid: String, val id: String, var level: Int, var activeRecipe: ActiveRecipe?)
class Task(val uid: String, val requiredItems: List<Stack>, val rewards: Cost, val xp: Int, val title: String)
class DailyGift(var refillTime: Int, val gift: Stack)
class RatingRow(val nickname: String, val xp: Int)

class Player(val nickname: String) {
    var xp = 0
    var silver = 1000
    var gold = 10
    val inventory = mutableListOf<Stack>()
    val researches = mutableListOf("1")
    val rewardedLevels = mutableListOf(1)
    val sources = mutableListOf<SourceState>()
    val boughtSources = mutableListOf<String>()
    val machines = mutableListOf<MachineState>()
    val boughtMachines = mutableListOf<String>()
    val tasks = mutableListOf<Task>()
    var tasksMade = 0
    var freeCoinsRefill = 0
    var freeWarpRefill = 0
    lateinit var dailyGift: DailyGift

    fun count(id: String) = inventory.find { it.id == id }?.count ?: 0

    fun add(id: String, count: Int) {
        val stack = inventory.find { it.id == id }
        if (stack == null) {
            if (count > 0) inventory.add(Stack(id, count))
        } else {
            stack.count += count
            if (stack.count <= 0) inventory.remove(stack)
        }
    }

    fun has(cost: Cost, times: Int = 1) = silver >= cost.silver * times && gold >= cost.gold * times &&
            cost.items.all { count(it.id) >= it.count * times }

    /** Takes the cost when the player has it; false otherwise. */
    fun pay(cost: Cost, times: Int = 1): Boolean {
        if (!has(cost, times)) return false
        silver -= cost.silver * times
        gold -= cost.gold * times
        cost.items.forEach { add(it.id, -it.count * times) }
        return true
    }

    fun give(reward: Cost) {
        silver += reward.silver
        gold += reward.gold
        reward.items.forEach { add(it.id, it.count) }
    }
}

class GameServer(private var port: Int = 0, dataDir: File = File("src/main/res/raw")) {
    companion object {
        const val VERSION = 10
        const val SILVER_TO_GOLD = 100
        const val GOLD_TO_SILVER = 80
        const val FREE_GOLD_FOR_VIDEO = 5
        const val REFILL_SECONDS = 4 * 3600
        const val GIFT_SECONDS = 24 * 3600
        const val WARP_SECONDS = 300
        const val MAX_WARPS = 36
        const val FREE_WARPS = 12
        const val SKIP_GOLD = 3
        const val TASK_COUNT = 3
        const val CRAFT_XP = 5
        const val BUILD_XP = 25
        const val UPGRADE_XP = 30
        const val RESEARCH_XP = 50
    }

    private val gson = Gson()
    private fun <T> read(dir: File, name: String, type: Class<T>): T = gson.fromJson(File(dir, "$name.json").readText(), type)

    private val items = read(dataDir, "items", ItemsFile::class.java).items
    private val crafts = read(dataDir, "crafts", CraftsFile::class.java).crafts
    private val sourcesData = read(dataDir, "sources", SourcesFile::class.java)
    private val machinesData = read(dataDir, "machines", MachinesFile::class.java)
    private val researches = read(dataDir, "research", ResearchFile::class.java).researches
    private val levels = read(dataDir, "levels", LevelsFile::class.java)

    /** Items that tasks ask for and the daily gift gives: the resources, then the materials. */
    private val taskItems = listOf("RESOURCE", "MATERIAL").flatMap { category ->
        items.filter { it.value.category == category }.keys.sortedBy { items.getValue(it).id }
    }

    /** Total xp needed to reach each level, as the game sums levels.json. */
    private val needXpForLevel = levels.xpPerLevel.indices.map { level -> levels.xpPerLevel.drop(1).take(level).sum() }

    /** The server version that /user/server-version answers. */
    var version = VERSION

    /** Paths answered as a failing proxy answers them: status 502, with no body and no time header. */
    val failing = mutableSetOf<String>()

    private val players = mutableMapOf<String, Player>()
    private var lastUid = 0
    private var server: HttpServer? = null

    /** Starts listening on 127.0.0.1 and returns the port; after stop, it starts again on the same port. */
    fun start(): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        port = http.address.port
        return port
    }

    fun stop() {
        server?.stop(0)
    }

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private fun uid(prefix: String) = "$prefix${++lastUid}"

    private fun level(xp: Int) = needXpForLevel.indexOfFirst { it > xp }.let { if (it == -1) needXpForLevel.size else it }

    private fun params(text: String?): Map<String, String> = (text ?: "").split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path in failing) {
            exchange.sendResponseHeaders(502, -1)
            return exchange.close()
        }
        val query = params(exchange.requestURI.rawQuery)
        val form = params(exchange.requestBody.readBytes().decodeToString())
        val now = now()
        val reply = try {
            synchronized(this) { route(exchange.requestURI.path, query, form, now) }
        } catch (e: RuntimeException) {
            null
        }
        val body = reply?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders.add("time", now.toString())
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 401 else 200, body?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (body != null) it.write(body) }
    }

    private fun route(path: String, query: Map<String, String>, form: Map<String, String>, now: Int): Any? {
        when (path) {
            "/user/server-version" -> return mapOf("version" to version, "updateGold" to 0)
            "/user/create" -> return createUser(form["nickname"] ?: "", now)
        }
        val p = players[query["token"]] ?: return null
        return when (path) {
            "/user/state" -> mapOf("nickname" to p.nickname, "xp" to p.xp, "rewardedLevels" to p.rewardedLevels,
                "researches" to p.researches, "silverToGold" to SILVER_TO_GOLD, "goldToSilver" to GOLD_TO_SILVER,
                "freeCoinsRefill" to p.freeCoinsRefill, "freeWarpRefill" to p.freeWarpRefill,
                "dailyGift" to p.dailyGift, "freeGoldForVideo" to FREE_GOLD_FOR_VIDEO)
            "/user/inventory" -> mapOf("inventory" to p.inventory, "silver" to p.silver, "gold" to p.gold)
            "/user/craft" -> craft(p, form.getValue("id"))
            "/user/explore" -> explore(p, form.getValue("research_id"))
            "/tasks/list" -> mapOf("tasks" to p.tasks)
            "/tasks/complete" -> completeTask(p, form.getValue("uid"), form["skip"] == "true")
            "/user/exchange" -> exchange(p, form["silver_to_gold"] == "true", form.getValue("gold_amount").toInt())
            "/sources/state" -> mapOf("sources" to p.sources, "bought" to p.boughtSources)
            "/sources/buy" -> buySource(p, form.getValue("id"), now)
            "/sources/claim" -> claimSource(p, query.getValue("uid"), now)
            "/sources/upgrade" -> upgradeSource(p, form.getValue("uid"), now)
            "/machines/state" -> mapOf("machines" to p.machines, "bought" to p.boughtMachines)
            "/machines/start" -> startMachine(p, form.getValue("recipe_id"), form.getValue("count").toInt(), form.getValue("machine_uid"), now)
            "/machines/collect" -> collectMachine(p, form.getValue("machine_uid"), now)
            "/machines/buy" -> buyMachine(p, form.getValue("id"))
            "/machines/upgrade" -> upgradeMachine(p, form.getValue("machine_uid"))
            "/user/warp" -> warp(p, form.getValue("warp_amount").toInt(), form["warp_free"] == "true", now)
            "/user/rating" -> rating(p)
            "/user/daily-gift-collect" -> collectGift(p, now)
            "/user/get-level-reward" -> levelReward(p, form.getValue("level").toInt())
            "/user/ad-rewarded" -> adRewarded(p, now)
            else -> null
        }
    }

    /** A refused action: success false with the player's current figures. */
    private fun refused(p: Player) = mapOf("success" to false, "xp" to p.xp, "silver" to p.silver, "gold" to p.gold, "goldNow" to p.gold)

    private fun createUser(nickname: String, now: Int): Any {
        if (nickname.isEmpty() || players.values.any { it.nickname == nickname }) return mapOf("success" to false, "token" to "")
        val token = UUID.randomUUID().toString()
        players[token] = Player(nickname).apply {
            sources.add(SourceState(uid("s"), sourcesData.sources.keys.first(), 1, now))
            repeat(TASK_COUNT) { tasks.add(newTask(this)) }
            dailyGift = DailyGift(now, Stack(taskItems.first(), 5))
        }
        return mapOf("success" to true, "token" to token)
    }

    /** The player's next task, made from the data: a stack of a resource or material to deliver. */
    private fun newTask(p: Player): Task {
        val n = p.tasksMade++
        val count = 3 + n % 4
        return Task(uid("t"), listOf(Stack(taskItems[n % taskItems.size], count)),
            Cost(40 * count, if (n % 3 == 2) 1 else 0, emptyList()), 10 * count, "Order ${n + 1}")
    }

    private fun craft(p: Player, id: String): Any {
        val craft = crafts[id] ?: return refused(p)
        if (craft.requirement !in p.researches || !p.pay(Cost(0, 0, craft.itemsNeeded))) return refused(p)
        p.add(craft.result, craft.resultCount)
        p.xp += CRAFT_XP
        return mapOf("success" to true, "itemNow" to p.count(craft.result), "xp" to p.xp)
    }

    private fun explore(p: Player, id: String): Any {
        val research = researches[id] ?: return refused(p)
        if (id in p.researches || !p.researches.containsAll(research.requirements) || !p.pay(research.cost)) return refused(p)
        p.researches.add(id)
        p.xp += RESEARCH_XP
        return mapOf("success" to true, "xp" to p.xp)
    }

    private fun completeTask(p: Player, uid: String, skip: Boolean): Any {
        val index = p.tasks.indexOfFirst { it.uid == uid }
        if (index == -1) return refused(p)
        val task = p.tasks[index]
        if (skip) {
            if (!p.pay(Cost(0, SKIP_GOLD, emptyList()))) return refused(p)
        } else {
            if (!p.pay(Cost(0, 0, task.requiredItems))) return refused(p)
            p.give(task.rewards)
            p.xp += task.xp
        }
        p.tasks[index] = newTask(p)
        return mapOf("success" to true, "xp" to p.xp, "new_task" to p.tasks[index])
    }

    private fun exchange(p: Player, silverToGold: Boolean, gold: Int): Any {
        val paid = gold >= 1 && if (silverToGold) p.pay(Cost(gold * SILVER_TO_GOLD, 0, emptyList())) else p.pay(Cost(0, gold, emptyList()))
        if (!paid) return refused(p)
        if (silverToGold) p.gold += gold else p.silver += gold * GOLD_TO_SILVER
        return mapOf("success" to true, "gold" to p.gold, "silver" to p.silver)
    }

    /** Whether a shop position may be bought: not yet bought, researched, shown, and paid. */
    private fun buy(p: Player, id: String, shop: Map<String, ShopPosition>, bought: MutableList<String>): ShopPosition? {
        val position = shop[id] ?: return null
        if (id in bought || position.requirement !in p.researches || !bought.containsAll(position.showAfter) || !p.pay(position.cost)) return null
        bought.add(id)
        p.xp += BUILD_XP
        return position
    }

    private fun buySource(p: Player, id: String, now: Int): Any {
        val position = buy(p, id, sourcesData.shop, p.boughtSources) ?: return refused(p)
        p.sources.add(SourceState(uid("s"), position.sourceId!!, 1, now))
        return mapOf("success" to true, "xp" to p.xp)
    }

    /** Units a source has made since its last claim, up to its capacity. */
    private fun ready(source: SourceState, now: Int): Int {
        val data = sourcesData.sources.getValue(source.id)
        return minOf(data.capacity[source.level - 1], (now - source.timeLastClaim) / data.productionTime[source.level - 1])
    }

    private fun claimSource(p: Player, uid: String, now: Int): Any {
        val source = p.sources.find { it.uid == uid } ?: return refused(p)
        val data = sourcesData.sources.getValue(source.id)
        val units = ready(source, now)
        if (units == 0) return refused(p)
        // A full source restarts now; otherwise the time already spent on the next unit is kept.
        source.timeLastClaim = if (units == data.capacity[source.level - 1]) now
            else source.timeLastClaim + units * data.productionTime[source.level - 1]
        p.add(data.productionItem, units)
        p.xp += units
        return mapOf("success" to true, "timeLastClaim" to source.timeLastClaim, "resourceNow" to p.count(data.productionItem),
            "resourceClaimed" to units, "xp" to p.xp)
    }

    private fun upgradeSource(p: Player, uid: String, now: Int): Any {
        val source = p.sources.find { it.uid == uid } ?: return refused(p)
        val data = sourcesData.sources.getValue(source.id)
        if (source.level >= data.maxLevel || !p.pay(data.upgradeCost[source.level - 1])) return refused(p)
        val units = ready(source, now)
        p.add(data.productionItem, units)
        source.level++
        source.timeLastClaim = now
        p.xp += UPGRADE_XP
        return mapOf("success" to true, "newLevel" to source.level, "newTimeLastClaim" to now, "itemsCollected" to units, "xp" to p.xp)
    }

    private fun startMachine(p: Player, recipeId: String, count: Int, uid: String, now: Int): Any {
        val machine = p.machines.find { it.uid == uid } ?: return refused(p)
        val recipe = machinesData.recipes[recipeId] ?: return refused(p)
        val queue = machinesData.machines.getValue(machine.id).queueSize[machine.level - 1]
        if (machine.activeRecipe != null || recipe.machineId != machine.id || recipe.requirement !in p.researches ||
            count !in 1..queue || !p.pay(Cost(0, 0, recipe.itemsNeed), count)) return refused(p)
        machine.activeRecipe = ActiveRecipe(recipeId, now, count)
        return mapOf("success" to true, "time_started" to now)
    }

    private fun collectMachine(p: Player, uid: String, now: Int): Any {
        val machine = p.machines.find { it.uid == uid } ?: return refused(p)
        val active = machine.activeRecipe ?: return refused(p)
        val recipe = machinesData.recipes.getValue(active.id)
        if (now < active.timeStarted + recipe.productionTime * active.count) return refused(p)
        machine.activeRecipe = null
        p.add(recipe.result, active.count)
        p.xp += active.count
        return mapOf("success" to true, "xp" to p.xp, "itemsClaimed" to active.count, "itemsNow" to p.count(recipe.result))
    }

    private fun buyMachine(p: Player, id: String): Any {
        val position = buy(p, id, machinesData.shop, p.boughtMachines) ?: return refused(p)
        p.machines.add(MachineState(uid("m"), position.machineId!!, 1, null))
        return mapOf("success" to true, "xp" to p.xp)
    }

    private fun upgradeMachine(p: Player, uid: String): Any {
        val machine = p.machines.find { it.uid == uid } ?: return refused(p)
        val data = machinesData.machines.getValue(machine.id)
        if (machine.level >= data.maxLevel || !p.pay(data.upgradeCost[machine.level - 1])) return refused(p)
        machine.level++
        p.xp += UPGRADE_XP
        return mapOf("success" to true, "newLevel" to machine.level, "xp" to p.xp)
    }

    /** Moves the player's sources and machines on by WARP_SECONDS a warp. */
    private fun warp(p: Player, amount: Int, free: Boolean, now: Int): Any {
        val warps = if (free) {
            if (p.freeWarpRefill > now) return refused(p)
            p.freeWarpRefill = now + REFILL_SECONDS
            FREE_WARPS
        } else {
            if (amount !in 1..MAX_WARPS || !p.pay(Cost(0, amount, emptyList()))) return refused(p)
            amount
        }
        p.sources.forEach { it.timeLastClaim -= warps * WARP_SECONDS }
        p.machines.forEach { it.activeRecipe?.let { active -> active.timeStarted -= warps * WARP_SECONDS } }
        return mapOf("success" to true, "goldNow" to p.gold)
    }

    private fun rating(p: Player): Any {
        val ranked = players.values.sortedByDescending { it.xp }
        return mapOf("place" to ranked.indexOf(p) + 1, "top" to ranked.take(10).map { RatingRow(it.nickname, it.xp) })
    }

    private fun collectGift(p: Player, now: Int): Any {
        if (p.dailyGift.refillTime > now) return refused(p)
        p.add(p.dailyGift.gift.id, p.dailyGift.gift.count)
        p.dailyGift.refillTime = now + GIFT_SECONDS
        return mapOf("success" to true)
    }

    private fun levelReward(p: Player, level: Int): Any {
        val reward = levels.rewards[level.toString()] ?: return refused(p)
        if (level in p.rewardedLevels || level > level(p.xp)) return refused(p)
        p.give(reward)
        p.rewardedLevels.add(level)
        return mapOf("success" to true)
    }

    private fun adRewarded(p: Player, now: Int): Any {
        if (p.freeCoinsRefill > now) return refused(p)
        p.gold += FREE_GOLD_FOR_VIDEO
        p.freeCoinsRefill = now + REFILL_SECONDS
        return mapOf("success" to true, "goldNow" to p.gold)
    }
}

/** Runs the stand-in until the process ends: arguments are the port (default 8080) and the data folder. */
fun main(args: Array<String>) {
    val server = GameServer(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "src/main/res/raw"))
    println("Game server stand-in on http://127.0.0.1:${server.start()}/")
}

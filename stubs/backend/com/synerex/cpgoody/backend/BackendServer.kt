// Stand-in for the app's REST backend, which can't be had here: a small in-memory server on the JDK's
// HttpServer that answers every route that the app's Retrofit services, PolicyScreen and its image loads call, seeded from seed.json beside it.
// Mail (sign-up and forgot-password passwords) goes to an outbox that it prints and that tests read.
package com.synerex.cpgoody.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Month
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class BackendServer {
    data class Mail(val to: String, val subject: String, val text: String, val password: String)

    private class Fail(val code: Int, message: String) : Exception(message)
    private class Reply(val code: Int, val type: String, val bytes: ByteArray)
    private class Part(val filename: String?, val bytes: ByteArray)
    private class Company(val id: Int, val groupId: Int, val groupName: String, val json: JsonObject)
    private class User(val id: Int, val companyId: Int, var firstName: String, var lastName: String, val email: String,
                       var password: String, val admin: Boolean, var confirmed: Boolean) {
        var weight = ""; var height = ""; var bmi = ""; var image = ""
        val firebaseTokens = mutableSetOf<String>()
        val snapshots = mutableListOf<Snapshot>()
    }
    private class Snapshot(val date: LocalDate, val weight: Double, val height: Double, val bmi: Double, val image: String)
    private class Run(val id: Int, val userId: Int, val type: Int, val steps: Long, val date: LocalDate, val picture: String)
    private class Comment(val id: Int, val userId: Int, var text: String, var image: String, val createdAt: String) { var shown = true }
    private class Join(val userId: Int, val remark: String, val image: String)
    private class Post(val id: Int, val userId: Int, val type: Int, val body: String, val image: String, val createdAt: String) {
        val likes = linkedSetOf<Int>()
        val comments = mutableListOf<Comment>()
        val joins = mutableListOf<Join>()
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed: JsonObject = javaClass.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val random = SecureRandom()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private var host = "localhost"

    private val mails = mutableListOf<Mail>()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val runs = mutableListOf<Run>()
    private val news = mutableListOf<Post>()
    private val mentals = mutableListOf<Post>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private var lastId = 0

    val adminEmail: String = seed["admin"].asJsonObject["email"].asString
    val adminPassword: String = seed["admin"].asJsonObject["password"].asString
    /** Sign-in and profile answer 406 to an app whose version is below this (the seed keeps 1; the app sends 61). */
    @Volatile var minVersion = 1
    val port: Int get() = http?.address?.port ?: 0
    val baseUrl: String get() = "http://localhost:$port/"
    /** Every mail sent since the last reset, oldest first. */
    val outbox: List<Mail> get() = synchronized(this) { mails.toList() }
    /** The push tokens registered for [email]'s account. */
    fun pushTokens(email: String): Set<String> = synchronized(this) { users.find { it.email == email }?.firebaseTokens?.toSet() ?: emptySet() }

    private val companies = seed["business_groups"].asJsonArray.map { it.asJsonObject }.flatMap { g ->
        g["companies"].asJsonArray.map { c ->
            val json = c.asJsonObject.deepCopy().apply { addProperty("business_group_id", g["id"].asInt); addProperty("img_logo", "") }
            Company(json["id"].asInt, g["id"].asInt, g["business_name"].asString, json)
        }
    }
    private val types = seed["activity_types"].asJsonArray.map { it.asJsonObject }
    private val trophies = seed["trophies"].asJsonArray.map { it.asJsonObject }
    /** Plain placeholder art: a gold disc for an earned trophy, a grey one for the others. */
    private val trophyIcons = trophies.flatMap { listOf(it["activable_url"].asString to icon(Color(0xF2B705)), it["unable_url"].asString to icon(Color(0x9E9E9E))) }

    init { reset() }

    /** Listens on localhost:[port] (0 picks a free port, see [port]). */
    fun start(port: Int = DEFAULT_PORT): BackendServer {
        val threads = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            executor = threads
            start()
        }
        pool = threads
        return this
    }

    fun stop() {
        http?.stop(0); pool?.shutdownNow()
        http = null; pool = null
    }

    /** Back to the seed: only the admin account, no records, news, posts, tokens or mail. */
    @Synchronized fun reset() {
        listOf(mails, users, runs, news, mentals).forEach { it.clear() }
        tokens.clear(); uploads.clear(); lastId = 0
        minVersion = seed["min_version"].asInt
        val a = seed["admin"].asJsonObject
        users += User(++lastId, a["company_id"].asInt, a["first_name"].asString, a["last_name"].asString, adminEmail, adminPassword, true, true)
        uploads += trophyIcons
    }

    private fun icon(color: Color): ByteArray = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { this.color = color; fillOval(4, 4, 88, 88); dispose() }
        ImageIO.write(image, "png", out)
    }.toByteArray()

    private inner class Call(val ex: HttpExchange) {
        val method: String = ex.requestMethod
        val path = ex.requestURI.path.trimStart('/')
        val bytes: ByteArray = ex.requestBody.readBytes()
        val lang = path.substringAfterLast('/').lowercase().takeIf { it == "en" || it == "th" } ?: "en"
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val json: JsonObject by lazy { runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }.getOrNull() ?: JsonObject() }
        val parts: Map<String, Part> by lazy {
            val type = ex.requestHeaders.getFirst("Content-Type")?.toMediaTypeOrNull()
            if (type?.type != "multipart") return@lazy emptyMap<String, Part>()
            val found = mutableMapOf<String, Part>()
            MultipartReader(bytes.toResponseBody(type)).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: continue
                    val name = Regex(";\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    found[name] = Part(Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1), part.body.readByteArray())
                }
            }
            found
        }
        val token = (ex.requestHeaders.getFirst("Authorization") ?: "").trim().replaceFirst(Regex("^(?i)bearer\\s+"), "").trim()
        val user: User by lazy { users.find { it.id == tokens[token] } ?: throw Fail(401, "Unauthenticated.") }

        fun text(name: String): String = json[name]?.takeIf { it.isJsonPrimitive }?.asString
            ?: parts[name]?.takeIf { it.filename == null }?.bytes?.toString(Charsets.UTF_8) ?: ""
        fun int(name: String): Int = text(name).trim().toIntOrNull() ?: throw Fail(422, "The $name field must be a number.")
        fun file(name: String): ByteArray? = parts[name]?.takeIf { it.filename != null && it.bytes.isNotEmpty() }?.bytes
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val call = Call(ex)
            synchronized(this) { host = ex.requestHeaders.getFirst("Host") ?: "localhost:$port"; route(call) }
        } catch (e: Fail) {
            Reply(e.code, JSON, gson.toJson(obj("statusCode" to e.code, "message" to e.message)).toByteArray())
        } catch (e: Exception) {
            Reply(500, JSON, gson.toJson(obj("statusCode" to 500, "message" to e.toString())).toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    private fun route(c: Call): Reply {
        if (c.method == "GET" && c.path.startsWith("uploads/")) {
            val image = uploads[c.path.removePrefix("uploads/")] ?: throw Fail(404, "No such file.")
            return Reply(200, if (image[0] == 0x89.toByte()) "image/png" else "image/jpeg", image)
        }
        if (c.method == "GET" && c.path == "policy") return Reply(200, "text/html; charset=utf-8", seed["policy"].asString.toByteArray())
        val route = c.method + " " + c.path.replace(LANG_ROUTES, "$1/{lang}")
        val body: JsonElement = when (route) {
            "POST api/signup" -> signUp(c)
            "POST api/signin", "POST api/v2/signin/{lang}" -> signIn(c)
            "POST api/password/forgot" -> forgotPassword(c)
            "POST api/password/reset" -> changePassword(c)
            "GET api/signout" -> {
                val u = c.user
                tokens.remove(c.token); u.firebaseTokens.remove(c.query["firebase_token"])
                message("Signed out.")
            }
            "POST api/v2/user/profile/{lang}" -> { checkVersion(c); profile(c.user) }
            "GET api/user/profile" -> profile(c.user)
            "POST api/user/profile/update" -> updateProfile(c)
            "POST api/user/image/update" -> {
                val u = c.user
                u.image = save("profile", c.file("profile_image") ?: throw Fail(422, "The profile image is required."))
                snapshot(u); message("Profile picture updated.")
            }
            "POST api/firebase/refresh" -> { c.text("firebase_token").takeIf { it.isNotBlank() }?.let { c.user.firebaseTokens += it }; message("Token saved.") }
            "GET api/master/company" -> obj("businessGroup" to companies.groupBy { it.groupId }.map { (id, list) ->
                obj("id" to id, "business_name" to list[0].groupName, "companies" to list.map { it.json })
            })
            "GET api/master/score/{lang}" -> { c.user; obj("lable" to scoreText(c.lang), "lang" to obj("en" to scoreText("en"), "th" to scoreText("th"))) }
            "GET api/master/activity/{lang}" -> { c.user; obj("activity_type" to types.map {
                obj("id" to it["id"], "activity_name" to it["activity_name"], "resource_key" to it["resource_key"].asJsonObject[c.lang])
            }) }
            "GET api/master/trophy" -> { c.user; obj("trophy" to trophies.map { t ->
                t.deepCopy().apply { listOf("activable_url", "unable_url").forEach { addProperty(it, url(t[it].asString)) } }
            }) }
            "GET api/user/activity" -> overview(c.user)
            "POST api/activity/record/{lang}" -> addRecord(c)
            "POST api/history/month" -> monthHistory(c)
            "POST api/history/day" -> dayHistory(c)
            "POST api/activity/remove" -> {
                val run = runs.find { it.id == c.int("run_id") && it.userId == c.user.id } ?: throw Fail(404, "Record not found.")
                runs -= run; uploads -= run.picture; message("Record removed.")
            }
            "GET api/user/compare" -> compare(c.user)
            "GET api/board/myCompany" -> c.user.let { me -> ranking(users.filter { it.companyId == me.companyId }, me) }
            "GET api/board/allCompany" -> companyRanking(c.user)
            "GET api/board/allMember" -> ranking(users, c.user)
            "GET api/board/trophy" -> obj("trophy" to earned(c.user))
            "GET api/news" -> c.user.let { me -> obj("news" to news.sortedByDescending { it.id }.map { postJson(it, me) + ("news_type" to it.type) }) }
            "POST api/news/like" -> toggleLike(find(news, c, "news_id"), c.user, "news_id")
            "POST api/news/userLike" -> likers(find(news, c, "news_id"), c.user)
            "POST api/news/store" -> createNews(c)
            "POST api/news/join" -> {
                val post = find(news, c, "news_id")
                if (post.type != 2) throw Fail(422, "Only an activity can be joined.")
                post.joins += Join(c.user.id, c.text("remark"), save("join", c.file("attached_image") ?: throw Fail(422, "The attached image is required.")))
                message("Thank you for joining this activity.")
            }
            "POST api/news/remove" -> {
                admin(c, "Only an admin may remove news."); val post = find(news, c, "news_id")
                news -= post; drop(post); message("News removed.")
            }
            "GET api/mentals" -> c.user.let { me -> obj("mentals" to mentals.sortedByDescending { it.id }.map { p ->
                postJson(p, me) + ("count_comment" to visible(p, me).size) + ("is_owner" to flag(p.userId == me.id))
            }) }
            "POST api/mentals/userLike" -> likers(find(mentals, c, "mental_id"), c.user)
            "POST api/mentals/like" -> toggleLike(find(mentals, c, "mental_id"), c.user, "id")
            "POST api/mentals/store" -> {
                if (c.text("body").isBlank()) throw Fail(422, "The body field is required.")
                val image = c.file("mental_image")?.let { save("mental", it) } ?: ""
                mentals += Post(++lastId, c.user.id, 0, c.text("body"), image, now()); obj("id" to lastId)
            }
            "POST api/mentals/remove" -> {
                val post = find(mentals, c, "mental_id")
                if (post.userId != c.user.id && !c.user.admin) throw Fail(403, "Only the writer or an admin may remove this post.")
                mentals -= post; drop(post); obj("id" to post.id)
            }
            "POST api/mentals/comment/show" -> c.user.let { me -> find(mentals, c, "mental_id").let { p ->
                obj("count_comment" to visible(p, me).size, "owner_like" to flag(me.id in p.likes), "count_like" to p.likes.size,
                    "comment" to visible(p, me).sortedByDescending { it.id }.map { commentJson(it, me) })
            } }
            "POST api/mentals/comment/store" -> {
                val post = find(mentals, c, "mental_id")
                val image = c.file("image")?.let { save("comment", it) } ?: ""
                if (c.text("comment").isBlank() && image.isEmpty()) throw Fail(422, "The comment field is required.")
                post.comments += Comment(++lastId, c.user.id, c.text("comment"), image, now()); obj("id" to lastId)
            }
            "POST api/mentals/comment/edit" -> editComment(c)
            "POST api/mentals/comment/hide" -> {
                admin(c, "Only an admin may hide or show a comment.")
                findComment(c).second.run { shown = !shown; obj("id" to id, "is_show" to flag(shown)) }
            }
            "POST api/mentals/comment/remove" -> {
                val (post, comment) = findComment(c)
                if (comment.userId != c.user.id && !c.user.admin) throw Fail(403, "Only the writer may remove this comment.")
                post.comments -= comment; uploads -= comment.image; obj("id" to comment.id)
            }
            else -> throw Fail(404, "No route for ${c.method} /${c.path}.")
        }
        return Reply(200, JSON, gson.toJson(obj("statusCode" to 200, "message" to "OK", "body" to body)).toByteArray())
    }

    private fun signUp(c: Call): JsonObject {
        val email = c.text("email").trim()
        if (c.text("first_name").isBlank() || c.text("last_name").isBlank()) throw Fail(422, "First and last name are required.")
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw Fail(422, "The email must be a valid address.")
        if (users.any { it.email.equals(email, true) }) throw Fail(422, "The email has already been taken.")
        val company = c.text("company_id").toIntOrNull()?.let { id -> companies.find { it.id == id } } ?: throw Fail(422, "The selected company is invalid.")
        val password = newPassword()
        users += User(++lastId, company.id, c.text("first_name").trim(), c.text("last_name").trim(), email, password, false, false)
        mail(email, "Welcome", password)
        return message("Your account is created; your password has been sent to $email.")
    }

    private fun signIn(c: Call): JsonObject {
        checkVersion(c)
        val u = users.find { it.email.equals(c.text("email").trim(), true) && it.password == c.text("password") }
            ?: throw Fail(422, "These credentials do not match our records.")
        val token = (1..2).joinToString("") { UUID.randomUUID().toString().replace("-", "") }
        tokens[token] = u.id
        c.text("firebase_token").takeIf { it.isNotBlank() }?.let { u.firebaseTokens += it }
        return obj("access_token" to token, "token_type" to "Bearer", "expires_in" to 31536000, "user" to profile(u))
    }

    private fun forgotPassword(c: Call): JsonObject {
        val u = users.find { it.email.equals(c.text("email").trim(), true) } ?: throw Fail(404, "We can't find a user with that email address.")
        u.password = newPassword(); u.confirmed = false
        mail(u.email, "Your new password", u.password)
        return message("A new password has been sent to ${u.email}.")
    }

    private fun changePassword(c: Call): JsonObject {
        val u = c.user
        if (c.text("old_password") != u.password) throw Fail(400, "Old password is incorrect.")
        if (c.text("new_password").length < 6) throw Fail(422, "The new password must be at least 6 characters.")
        u.password = c.text("new_password"); u.confirmed = true
        return message("Password changed.")
    }

    private fun updateProfile(c: Call): JsonObject {
        val u = c.user
        val weight = c.text("weight").trim(); val height = c.text("height").trim()
        if (c.text("first_name").isBlank() || c.text("last_name").isBlank()) throw Fail(422, "First and last name are required.")
        if (listOf(weight, height).any { (it.toDoubleOrNull() ?: 0.0) <= 0.0 }) throw Fail(422, "Weight and height must be positive numbers.")
        u.firstName = c.text("first_name").trim(); u.lastName = c.text("last_name").trim(); u.weight = weight; u.height = height
        u.bmi = String.format(Locale.US, "%.2f", weight.toDouble() / Math.pow(height.toDouble() / 100, 2.0))
        snapshot(u)
        return message("Profile updated.")
    }

    private fun addRecord(c: Call): JsonObject {
        val u = c.user
        val date = runCatching { LocalDate.parse(c.text("date"), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
            ?: throw Fail(422, "The date must be in the form yyyyMMdd.")
        if (date.isAfter(LocalDate.now())) throw Fail(422, "The date may not be in the future.")
        val type = c.int("record_type").takeIf { t -> types.any { it["id"].asInt == t } } ?: throw Fail(422, "The selected activity type is invalid.")
        val steps = c.text("distance").trim().toLongOrNull()?.takeIf { it > 0 } ?: throw Fail(422, "The distance must be a positive number of steps.")
        runs += Run(++lastId, u.id, type, steps, date, c.file("picture_record")?.let { save("record", it) } ?: "")
        return message("Record added.")
    }

    private fun monthHistory(c: Call): JsonObject {
        val u = c.user; val year = c.int("year")
        val months = runsOf(u).filter { it.date.year == year }.groupBy { it.date.monthValue }.toSortedMap().map { (month, list) ->
            val s = u.snapshots.lastOrNull { !it.date.isAfter(YearMonth.of(year, month).atEndOfMonth()) }
            obj("month" to month, "month_name" to Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "height" to (s?.height ?: 0.0), "weight" to (s?.weight ?: 0.0), "bmi" to (s?.bmi ?: 0.0), "total_step" to list.sumOf { it.steps })
        }
        return obj("year" to year.toString(), "month_info" to months)
    }

    private fun dayHistory(c: Call): JsonObject {
        val year = c.int("year"); val month = c.int("month")
        val list = runsOf(c.user).filter { it.date.year == year && it.date.monthValue == month }
            .sortedWith(compareByDescending<Run> { it.date }.thenByDescending { it.id })
            .map { obj("id" to it.id, "activity_type" to it.type, "step" to it.steps, "date" to "${it.date} 00:00:00") }
        return obj("year" to year.toString(), "month" to month, "distance_info" to list)
    }

    private fun overview(u: User): JsonObject {
        val company = users.filter { it.companyId == u.companyId }
        return obj("activity" to obj("point" to points(u), "recent_record_step" to (runsOf(u).maxByOrNull { it.id }?.steps ?: 0),
            "my_record_step" to steps(u), "company_record_step" to company.sumOf { steps(it) },
            "company_goal_step" to companies.find { it.id == u.companyId }!!.json["goal_step"].asLong,
            "all_company_record_step" to runs.sumOf { it.steps }, "all_company_goal_step" to companies.sumOf { it.json["goal_step"].asLong }))
    }

    private fun compare(u: User): JsonObject {
        fun json(s: Snapshot) = obj("profile_image" to url(s.image), "weight" to s.weight, "bmi" to s.bmi, "date" to s.date.toString())
        val current = Snapshot(LocalDate.now(), u.weight.toDoubleOrNull() ?: 0.0, u.height.toDoubleOrNull() ?: 0.0, u.bmi.toDoubleOrNull() ?: 0.0, u.image)
        return obj("user" to "${u.firstName} ${u.lastName}", "before" to json(u.snapshots.firstOrNull() ?: current), "after" to json(u.snapshots.lastOrNull() ?: current))
    }

    private fun ranking(members: List<User>, me: User): JsonObject {
        val rows = members.filter { steps(it) > 0 }.sortedWith(compareByDescending<User> { steps(it) }.thenBy { it.id })
        val entries = rows.mapIndexed { i, u ->
            val company = companies.find { it.id == u.companyId }!!
            u to obj("rank" to i + 1, "first_name" to u.firstName, "last_name" to u.lastName, "profile_image" to url(u.image), "distance" to steps(u),
                "company_name" to company.json["company_name"], "company_logo" to "", "trophy_id" to earned(u).map { it.toString() })
        }
        return obj("member" to members.size, "total_distance" to rows.sumOf { steps(it) },
            "my_ranking_info" to entries.find { it.first === me }?.second, "ranking_info" to entries.take(100).map { it.second })
    }

    private fun companyRanking(me: User): JsonObject {
        val rows = companies.map { co -> co to users.filter { it.companyId == co.id }.sumOf { steps(it) } }.filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<Company, Long>> { it.second }.thenBy { it.first.id })
        val entries = rows.mapIndexed { i, (co, sum) ->
            co to obj("rank" to i + 1, "first_name" to "", "last_name" to "", "profile_image" to "", "distance" to sum,
                "company_name" to co.json["company_name"], "company_logo" to "", "trophy_id" to emptyList<String>())
        }
        return obj("member" to companies.size, "total_distance" to runs.sumOf { it.steps },
            "my_ranking_info" to entries.find { it.first.id == me.companyId }?.second, "ranking_info" to entries.map { it.second })
    }

    /** The trophy rule kept with each trophy in seed.json: achieve_type, activity_type (0 = any) and threshold. */
    private fun earned(u: User): List<Int> = trophies.filter { t ->
        val mine = runsOf(u).filter { t["activity_type"].asInt == 0 || it.type == t["activity_type"].asInt }
        val value = when (t["achieve_type"].asString) {
            "steps" -> mine.sumOf { it.steps }
            "records" -> mine.size.toLong()
            "days_in_row" -> mine.map { it.date }.distinct().sorted().fold(Triple<LocalDate?, Long, Long>(null, 0, 0)) { (last, run, best), d ->
                val next = if (last != null && last.plusDays(1) == d) run + 1 else 1
                Triple(d, next, maxOf(best, next))
            }.third
            else -> 0L
        }
        value >= t["threshold"].asLong
    }.map { it["id"].asInt }

    private fun createNews(c: Call): JsonObject {
        admin(c, "Only an admin may post news.")
        val type = c.int("news_type").takeIf { it == 1 || it == 2 } ?: throw Fail(422, "The news type must be 1 or 2.")
        if (c.text("body").isBlank()) throw Fail(422, "The body field is required.")
        val image = c.file("news_image")?.let { save("news", it) } ?: ""
        news += Post(++lastId, c.user.id, type, c.text("body"), image, now())
        return obj("news_id" to lastId)
    }

    private fun editComment(c: Call): JsonObject {
        val comment = findComment(c).second
        if (comment.userId != c.user.id) throw Fail(403, "Only the writer may edit this comment.")
        if (c.text("comment").isBlank()) throw Fail(422, "The comment field is required.")
        when (c.text("action_image")) {
            "replace" -> { val file = c.file("image") ?: throw Fail(422, "The image is required."); uploads -= comment.image; comment.image = save("comment", file) }
            "delete" -> { uploads -= comment.image; comment.image = "" }
        }
        comment.text = c.text("comment")
        return obj("id" to comment.id)
    }

    private fun postJson(p: Post, me: User) = obj("id" to p.id, "owner_like" to flag(me.id in p.likes), "count_like" to p.likes.size,
        "body" to p.body, "created_at" to p.createdAt, "user" to creator(p.userId),
        "image_url" to listOfNotNull(p.image.takeIf { it.isNotEmpty() }?.let { obj("image_url" to url(it)) }))

    private fun commentJson(it: Comment, me: User) = userOf(it.userId).let { u ->
        obj("comment_id" to it.id, "comment" to it.text, "comment_image" to url(it.image), "created_at" to it.createdAt,
            "first_name" to u.firstName, "last_name" to u.lastName, "profile_image" to url(u.image),
            "is_owner_comment" to flag(it.userId == me.id), "is_show" to flag(it.shown))
    }

    private fun toggleLike(p: Post, me: User, idKey: String): JsonObject {
        if (!p.likes.remove(me.id)) p.likes += me.id
        return obj(idKey to p.id, "owner_like" to flag(me.id in p.likes), "count_like" to p.likes.size)
    }

    private fun likers(p: Post, me: User) = obj("owner_like" to flag(me.id in p.likes), "count_like" to p.likes.size,
        "users_like" to p.likes.map { userOf(it) }.map { obj("first_name" to it.firstName, "last_name" to it.lastName, "profile_image" to url(it.image)) })

    private fun creator(id: Int) = userOf(id).let { obj("user_id" to it.id, "first_name" to it.firstName, "last_name" to it.lastName, "profile_image" to url(it.image)) }

    private fun profile(u: User): JsonObject {
        val company = companies.find { it.id == u.companyId }!!
        return obj("id" to u.id, "company" to company.json.deepCopy().apply { add("business_group", obj("id" to company.groupId, "business_name" to company.groupName)) },
            "first_name" to u.firstName, "last_name" to u.lastName, "weight" to u.weight, "height" to u.height, "bmi" to u.bmi,
            "point" to points(u).toString(), "profile_image" to url(u.image), "email" to u.email, "is_admin" to flag(u.admin), "confirmed" to flag(u.confirmed))
    }

    private fun scoreText(lang: String) = types.joinToString("\\n") {
        String.format(seed["score_line"].asJsonObject[lang].asString, it["resource_key"].asJsonObject[lang].asString, it["points_per_1000_steps"].asInt)
    }

    private fun points(u: User) = runsOf(u).sumOf { r -> r.steps * types.first { it["id"].asInt == r.type }["points_per_1000_steps"].asLong / 1000 }
    private fun steps(u: User) = runsOf(u).sumOf { it.steps }
    private fun runsOf(u: User) = runs.filter { it.userId == u.id }
    private fun userOf(id: Int) = users.first { it.id == id }
    private fun visible(p: Post, me: User) = if (me.admin) p.comments else p.comments.filter { it.shown }
    private fun find(list: List<Post>, c: Call, key: String): Post = c.user.let { list.find { it.id == c.int(key) } } ?: throw Fail(404, "No post with that $key.")
    private fun findComment(c: Call): Pair<Post, Comment> = c.user.let { mentals.flatMap { p -> p.comments.map { p to it } }.find { it.second.id == c.int("comment_id") } }
        ?: throw Fail(404, "Comment not found.")
    private fun admin(c: Call, message: String) { if (!c.user.admin) throw Fail(403, message) }
    private fun drop(p: Post) { uploads -= p.image; p.comments.forEach { uploads -= it.image }; p.joins.forEach { uploads -= it.image } }
    private fun snapshot(u: User) { u.snapshots += Snapshot(LocalDate.now(), u.weight.toDoubleOrNull() ?: 0.0, u.height.toDoubleOrNull() ?: 0.0, u.bmi.toDoubleOrNull() ?: 0.0, u.image) }
    private fun checkVersion(c: Call) { if ((c.text("version").trim().toIntOrNull() ?: 0) < minVersion) throw Fail(406, "Please update the app to the latest version.") }

    private fun save(folder: String, bytes: ByteArray): String =
        "$folder/${++lastId}.${if (bytes[0] == 0x89.toByte()) "png" else "jpg"}".also { uploads[it] = bytes }

    private fun url(path: String) = if (path.isEmpty()) "" else "http://$host/uploads/$path"
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun flag(b: Boolean) = if (b) 1 else 0
    private fun message(text: String) = obj("message" to text)

    private fun newPassword() = (1..8).map { "abcdefghjkmnpqrstuvwxyz23456789"[random.nextInt(31)] }.joinToString("")

    private fun mail(to: String, subject: String, password: String) {
        val mail = Mail(to, subject, "Your password is $password. Please sign in and change it.", password)
        mails += mail
        println("[backend stand-in] mail to ${mail.to}: ${mail.subject}: ${mail.text}")
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, v as? JsonElement ?: gson.toJsonTree(v)) } }
    private operator fun JsonObject.plus(pair: Pair<String, Any?>) = apply { add(pair.first, pair.second as? JsonElement ?: gson.toJsonTree(pair.second)) }

    companion object {
        const val DEFAULT_PORT = 8931
        private const val JSON = "application/json; charset=utf-8"
        private val LANG_ROUTES = Regex("^(api/v2/signin|api/v2/user/profile|api/master/score|api/master/activity|api/activity/record)/[^/]*$")

        /** Runs the stand-in by itself: port from the first argument, else -Dbackend.port, else 8931. */
        @JvmStatic fun main(args: Array<String>) {
            val server = BackendServer().start(args.firstOrNull()?.toInt() ?: Integer.getInteger("backend.port", DEFAULT_PORT))
            println("Backend stand-in on ${server.baseUrl} (admin: ${server.adminEmail} / ${server.adminPassword})")
        }
    }
}

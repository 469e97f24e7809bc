/*
 * Stand-in for Fabric Loader, which is served by no registry here. As a Java agent it reads fabric.mod.json from the
 * classpath, hands its mixin configs to the real Mixin library and weaves each class as it loads; start() then creates
 * the `main` entrypoints, forces every mixin target to load, and initializes the entrypoints.
 */
package net.fabricmc.loader

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.ModInitializer
import org.spongepowered.asm.launch.MixinBootstrap
import org.spongepowered.asm.mixin.MixinEnvironment
import org.spongepowered.asm.mixin.Mixins
import org.spongepowered.asm.service.MixinService
import java.lang.instrument.ClassFileTransformer
import java.lang.instrument.Instrumentation
import java.security.ProtectionDomain

object Loader {
    private val notWoven = listOf("java.", "javax.", "jdk.", "sun.", "com.sun.", "kotlin.", "org.spongepowered.", "org.objectweb.",
        "com.google.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.", "net.fabricmc.loader.")
    private val errors = mutableListOf<Throwable>()
    private val mod by lazy { json("fabric.mod.json") }

    private fun json(resource: String): JsonObject =
        ClassLoader.getSystemResourceAsStream(resource)!!.reader().use { JsonParser().parse(it).asJsonObject }

    @JvmStatic
    fun premain(args: String?, instrumentation: Instrumentation) {
        MixinBootstrap.init()
        mod.getAsJsonArray("mixins").forEach { Mixins.addConfiguration(it.asString) }
        val service = MixinService.getService() as LoaderMixinService
        service.phase!!.accept(MixinEnvironment.Phase.DEFAULT)
        // Fixed to server here, where Fabric Loader sets the side it is launched on.
        MixinEnvironment.getDefaultEnvironment().side = MixinEnvironment.Side.SERVER
        val transformer = service.createTransformer()
        instrumentation.addTransformer(object : ClassFileTransformer {
            override fun transform(loader: ClassLoader?, name: String, redefined: Class<*>?, domain: ProtectionDomain?, bytes: ByteArray): ByteArray? {
                val dotted = name.replace('/', '.')
                if (loader == null || redefined != null || notWoven.any(dotted::startsWith)) return null
                // The JVM drops what a transformer throws, so a mixin that fails to apply is kept for start() and shown.
                return runCatching { transformer.transformClassBytes(dotted, dotted, bytes).takeIf { it !== bytes } }
                    .onFailure { errors += it; System.err.println("Mixin failed on $dotted:"); it.printStackTrace() }
                    .getOrNull()
            }
        })
    }

    private val started by lazy {
        val entrypoints = mod.getAsJsonObject("entrypoints").getAsJsonArray("main")
            .map { Class.forName(it.asString).getDeclaredConstructor().newInstance() as ModInitializer }
        MixinEnvironment.getCurrentEnvironment().audit()
        val declared = mod.getAsJsonArray("mixins").map { json(it.asString) }
            .flatMap { config -> config.getAsJsonArray("mixins").map { config["package"].asString + "." + it.asString } }
        val applied = declared.associateWith { mixin -> Mixins.getMixinsForClass(mixin).orEmpty().flatMap { it.targetClasses }.map { it.replace('/', '.') } }
        check(errors.isEmpty() && applied.values.none { it.isEmpty() }) { "Mixins not applied: $applied $errors" }
        // Fabric Loader runs entrypoints itself at launch; here only the first start() runs them.
        entrypoints.forEach { it.onInitialize() }
        applied
    }

    /** Each mixin of the mod with the targets it was applied to; the entrypoints are initialized once, on the first call. */
    fun start(): Map<String, List<String>> = started
}

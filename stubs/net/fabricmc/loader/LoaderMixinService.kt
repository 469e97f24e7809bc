/*
 * Stand-in for Fabric Loader's Mixin service: the smallest service the real Mixin library needs to run without a
 * launcher. Classes and their bytes come from the system class loader.
 */
package net.fabricmc.loader

import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual
import org.spongepowered.asm.logging.ILogger
import org.spongepowered.asm.logging.LoggerAdapterJava
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel
import org.spongepowered.asm.mixin.MixinEnvironment.Phase
import org.spongepowered.asm.mixin.transformer.IMixinTransformer
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory
import org.spongepowered.asm.service.IClassBytecodeProvider
import org.spongepowered.asm.service.IClassProvider
import org.spongepowered.asm.service.IGlobalPropertyService
import org.spongepowered.asm.service.IPropertyKey
import org.spongepowered.asm.service.MixinServiceAbstract
import org.spongepowered.asm.util.IConsumer
import java.net.URL

class LoaderMixinService : MixinServiceAbstract(), IClassProvider, IClassBytecodeProvider {
    /** Mixin's phase setter, handed over through wire(). */
    var phase: IConsumer<Phase>? = null

    override fun wire(phase: Phase, phaseConsumer: IConsumer<Phase>) {
        super.wire(phase, phaseConsumer)
        this.phase = phaseConsumer
    }

    fun createTransformer(): IMixinTransformer = getInternal(IMixinTransformerFactory::class.java).createTransformer()

    override fun getName() = "Fabric Loader stand-in"
    override fun isValid() = true
    override fun getClassProvider() = this
    override fun getBytecodeProvider() = this
    override fun getTransformerProvider() = null
    override fun getClassTracker() = null
    override fun getAuditTrail() = null
    override fun getPlatformAgents() = emptyList<String>()
    override fun getPrimaryContainer() = ContainerHandleVirtual(name)
    override fun getResourceAsStream(name: String) = ClassLoader.getSystemResourceAsStream(name)
    override fun getMaxCompatibilityLevel() = CompatibilityLevel.JAVA_17
    override fun createLogger(name: String): ILogger = LoggerAdapterJava(name)

    override fun getClassPath() = emptyArray<URL>()
    override fun findClass(name: String) = findClass(name, true)
    /**
     * Classes come from the system class loader, unlike Fabric Loader, whose service loads through
     * its own class loader.
     */
    override fun findClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, ClassLoader.getSystemClassLoader())
    override fun findAgentClass(name: String, initialize: Boolean) = findClass(name, initialize)

    override fun getClassNode(name: String) = getClassNode(name, true)
    override fun getClassNode(name: String, runTransformers: Boolean) = getClassNode(name, runTransformers, 0)
    /**
     * `runTransformers` is ignored, and the bytes are always read unchanged from the system
     * classpath. Fabric Loader's service can instead return them after its own transforms.
     */
    override fun getClassNode(name: String, runTransformers: Boolean, readerFlags: Int): ClassNode {
        val bytes = getResourceAsStream(name.replace('.', '/') + ".class")?.use { it.readBytes() } ?: throw ClassNotFoundException(name)
        return ClassNode().also { ClassReader(bytes).accept(it, readerFlags) }
    }
}

/** Mixin's global properties, kept in a map. */
class LoaderGlobalProperties : IGlobalPropertyService {
    private data class Key(val name: String) : IPropertyKey
    private val values = HashMap<IPropertyKey, Any?>()

    override fun resolveKey(name: String): IPropertyKey = Key(name)
    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey) = values[key] as T
    override fun setProperty(key: IPropertyKey, value: Any?) { values[key] = value }
    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey, defaultValue: T) = values[key] as T ?: defaultValue
    override fun getPropertyString(key: IPropertyKey, defaultValue: String) = values[key]?.toString() ?: defaultValue
}

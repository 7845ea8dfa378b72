/*
 * Simulates ambient light motes and short-lived touch sparks in normalized coordinates, where 0 to
 * 1 spans the visible area. createInitialField builds the ambient field once. spawnTouchSparks
 * appends radial bursts to a capped spark list. stepField runs every frame with the frame delta
 * and updates both sets in place. The caller owns both lists, and spawnTouchSparks and stepField
 * share the same spark list.
 */
package com.example.ui.components

import androidx.compose.ui.geometry.Offset
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

object SacredParticlePhysics {

    private const val TwoPi = 6.283185307179586

    fun createInitialField(
        count: Int = 54,
        seed: Int = 1447
    ): List<SacredLightParticle> {
        // A fixed seed gives the same layout every run for a given count.
        val random = Random(seed)
        return List(count) { index ->
            val depthLayer = when {
                index % 7 == 0 -> 2
                index % 3 == 0 -> 1
                else -> 0
            }

            // Higher layers get larger sizes; layer 2 spans 4.2 to 8.0 dp.
            val baseSize = when (depthLayer) {
                2 -> 4.2f + random.nextFloat() * 3.8f
                1 -> 2.1f + random.nextFloat() * 1.9f
                else -> 1.1f + random.nextFloat() * 1.1f
            }

            val baseSpeed = when (depthLayer) {
                2 -> 0.012f + random.nextFloat() * 0.010f
                1 -> 0.008f + random.nextFloat() * 0.008f
                else -> 0.004f + random.nextFloat() * 0.005f
            }

            // Speed is stored as a negative vy, so every mote starts drifting toward smaller y.
            // The sideways jitter stays within ±0.004.
            SacredLightParticle(
                x = random.nextFloat(),
                y = random.nextFloat(),
                vx = (random.nextFloat() - 0.5f) * 0.008f,
                vy = -baseSpeed,
                baseRadiusDp = baseSize,
                depthLayer = depthLayer,
                baseAlpha = when (depthLayer) {
                    2 -> 0.28f + random.nextFloat() * 0.22f
                    1 -> 0.38f + random.nextFloat() * 0.30f
                    else -> 0.25f + random.nextFloat() * 0.25f
                },
                twinkleSpeed = 0.8f + random.nextFloat() * 1.8f,
                twinklePhase = random.nextFloat() * TwoPi.toFloat(),
                hueVariant = index % 3
            )
        }
    }

    fun spawnTouchSparks(
        targetList: MutableList<TouchSparkParticle>,
        normalizedOrigin: Offset,
        count: Int = 10,
        seed: Long = System.nanoTime()
    ) {
        // The default nanoTime seed scatters each burst differently.
        val random = Random(seed)
        repeat(count) { i ->
            if (targetList.size >= 48) {
                targetList.removeAt(0)
            }

            // Sparks are spaced evenly around the circle, 36° apart when count is 10, and each is
            // jittered by up to ±0.225 rad.
            val angle = (i * TwoPi / count) + ((random.nextDouble() - 0.5) * 0.45)
            val speed = 0.045f + random.nextFloat() * 0.075f

            targetList.add(
                TouchSparkParticle(
                    x = normalizedOrigin.x,
                    y = normalizedOrigin.y,
                    vx = (cos(angle) * speed).toFloat(),
                    vy = (sin(angle) * speed).toFloat() - 0.015f,
                    radiusDp = 1.6f + random.nextFloat() * 2.0f,
                    life = 1f,
                    maxLifeSeconds = 0.9f + random.nextFloat() * 0.6f,
                    isEmerald = i % 3 == 0
                )
            )
        }
    }

    fun stepField(
        particles: List<SacredLightParticle>,
        sparks: MutableList<TouchSparkParticle>,
        dtSeconds: Float,
        elapsedSeconds: Float,
        pointerNormalized: Offset?,
        isPointerActive: Boolean
    ) {
        // Clamping the delta means a 0.3 s stall advances only 0.05 s, which avoids large jumps.
        val dt = dtSeconds.coerceIn(0.001f, 0.05f)

        particles.forEach { particle ->
            // Slowly drifting flow field direction for this position and time
            val flowAngle =
                sin(particle.y * 5.2f + elapsedSeconds * 0.28f + particle.twinklePhase) * 1.15f +
                cos(particle.x * 4.4f - elapsedSeconds * 0.22f) * 0.85f

            val gravityX = cos(flowAngle) * 0.0065f * (1f + particle.depthLayer * 0.25f)
            // The constant -0.0028 term adds a steady drift toward smaller y, and it grows 20% per
            // depth layer.
            val gravityY = sin(flowAngle) * 0.0035f - 0.0028f * (1f + particle.depthLayer * 0.2f)

            particle.vx += gravityX * dt
            particle.vy += gravityY * dt

            // Damping is applied per step, not per second, so its strength depends on frame rate.
            particle.vx *= 0.988f
            particle.vy *= 0.988f

            if (isPointerActive && pointerNormalized != null) {
                val dx = pointerNormalized.x - particle.x
                val dy = pointerNormalized.y - particle.y
                val distance = hypot(dx, dy)

                // The 0.015 floor keeps the division below away from near-zero distances.
                if (distance in 0.015f..0.32f) {
                    val influenceRadius = 0.32f
                    // The pull falls off linearly: at distance 0.16 the factor is 0.5, giving a
                    // pull of 0.0275 on layer 0.
                    val normalized = 1f - (distance / influenceRadius)

                    val pullStrength =
                        normalized *
                            0.055f *
                            (1f + particle.depthLayer * 0.20f)

                    val directionX = dx / distance
                    val directionY = dy / distance

                    // Rotating the direction 90° adds a swirl at 45% of the pull.
                    val swirlX = -directionY * pullStrength * 0.45f
                    val swirlY = directionX * pullStrength * 0.45f

                    particle.vx += (directionX * pullStrength + swirlX) * dt
                    particle.vy += (directionY * pullStrength + swirlY) * dt
                }
            }

            // Layer 2 is capped at 0.075. Movement toward larger y is limited to 0.4 of that cap.
            val maxSpeed = 0.045f + particle.depthLayer * 0.015f
            particle.vx = particle.vx.coerceIn(-maxSpeed, maxSpeed)
            particle.vy = particle.vy.coerceIn(-maxSpeed, maxSpeed * 0.4f)

            particle.x += particle.vx * dt
            particle.y += particle.vy * dt

            // Wrap around slightly beyond the visible edges
            if (particle.x < -0.04f) particle.x += 1.08f
            else if (particle.x > 1.04f) particle.x -= 1.08f

            // The 1.10 span matches the -0.05 to 1.05 band, so a mote leaving one edge reappears
            // just past the opposite edge.
            if (particle.y < -0.05f) particle.y += 1.10f
            else if (particle.y > 1.05f) particle.y -= 1.10f
        }

        // The explicit iterator allows dead sparks to be removed during traversal.
        val iterator = sparks.iterator()
        while (iterator.hasNext()) {
            val spark = iterator.next()

            spark.x += spark.vx * dt
            spark.y += spark.vy * dt
            spark.vx *= 0.950f
            spark.vy = (spark.vy - 0.025f * dt) * 0.950f
            // Life starts at 1 and reaches 0 after maxLifeSeconds; a 1.2 s spark loses about
            // 0.0133 per 0.016 s step.
            spark.life -= dt / spark.maxLifeSeconds

            if (spark.life <= 0f) {
                iterator.remove()
            }
        }
    }
}

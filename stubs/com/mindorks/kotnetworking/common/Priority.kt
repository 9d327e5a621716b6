// Part of the KotNetworking replacement (not served by any registry here).
package com.mindorks.kotnetworking.common

enum class Priority {
    IMMEDIATE
}

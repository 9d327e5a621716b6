// Part of the onboarding library replacement (not served by any registry here): one slide's text,
// image and colours, made with its Builder.
package com.cuneytayyildiz.onboarder

/**
 * Unset Builder fields give empty strings, zero ids and false, and the private constructor leaves
 * Builder.build as the only way to make a page.
 */
class OnboarderPage private constructor(
    val title: String,
    val description: String,
    val imageResourceId: Int,
    val backgroundColorId: Int,
    val titleColorId: Int,
    val descriptionColorId: Int,
    val multilineDescriptionCentered: Boolean
) {

    class Builder {
        private var title = ""
        private var description = ""
        private var imageResourceId = 0
        private var backgroundColorId = 0
        private var titleColorId = 0
        private var descriptionColorId = 0
        private var multilineDescriptionCentered = false

        fun title(title: String) = apply { this.title = title }
        fun description(description: String) = apply { this.description = description }
        fun imageResourceId(id: Int) = apply { imageResourceId = id }
        fun backgroundColorId(id: Int) = apply { backgroundColorId = id }
        fun titleColorId(id: Int) = apply { titleColorId = id }
        fun descriptionColorId(id: Int) = apply { descriptionColorId = id }
        fun multilineDescriptionCentered(centered: Boolean) = apply { multilineDescriptionCentered = centered }

        fun build() = OnboarderPage(
            title, description, imageResourceId, backgroundColorId,
            titleColorId, descriptionColorId, multilineDescriptionCentered
        )
    }
}

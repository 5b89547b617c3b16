// Script the recipe view links into each note page: media links open through the page's own links.
document.addEventListener("DOMContentLoaded", function() {
    var imgs = document.getElementsByTagName("img");
    for (var i = 0; i < imgs.length; i++) {
        imgs[i].style.maxWidth = "100%";
    }
});
